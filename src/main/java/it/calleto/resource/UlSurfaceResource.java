/*
 * Creates a surface paired with a color texture of the given width and height. The first load
 * builds both but stores only the surface, and later loads reuse the surface's own color buffer.
 * Every load initializes the texture first and then hands it to the surface. Unload deletes the
 * surface and then its buffer.
 */
package it.calleto.resource;

import android.content.Context;

import it.calleto.graphics.UlSurface;
import it.calleto.graphics.UlTexture;

public class UlSurfaceResource extends UlResource {
	private int mWidth = 0;
	private int mHeight = 0;
	
	public UlSurfaceResource(String id, int width, int height) {
		super(id);
		mWidth = width;
		mHeight = height;
	}
	
	public Object load(Context context) {
		UlSurface surface = (UlSurface) get();
		UlTexture colorBuffer;
		if (surface == null) {
			colorBuffer = new UlTexture(mWidth, mHeight);
			surface = new UlSurface();
			store(surface);
		} else
			colorBuffer = surface.getColorBuffer();
		colorBuffer.initialize();
		surface.initialize(colorBuffer);
		return surface; 
	}
	
	public void unload() {
		final UlSurface surface = (UlSurface) get();
		if (surface != null) {
			final UlTexture colorBuffer = surface.getColorBuffer();
			surface.delete();
			if (colorBuffer != null)
				colorBuffer.delete();
		}
	}
}
