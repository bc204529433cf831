/*
 * Builds a texture from the filename, rebuilding it when it is missing or recycled. A constructor
 * exception is printed, and the texture held before, or null, is used instead. Every load
 * initializes the texture and then recycles it, and unload deletes it.
 */
package it.calleto.resource;

import android.content.Context;

import it.calleto.graphics.UlTexture;

public class UlTextureResource extends UlResource {
	public UlTextureResource(String id) {
		super(id);
	}
	
	public UlTextureResource(String id, String filename) {
		super(id, filename);
	}
	
	public Object load(Context context) {
		UlTexture texture = (UlTexture) get();
		try {
			if (texture == null || texture.isRecycled()) {
	    		texture = new UlTexture(context, getFilename());
	    		store(texture);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (texture != null) {
			texture.initialize();
			texture.recycle();
		}
		return texture;
	}
	
	public void unload() {
		final UlTexture texture = (UlTexture) get();
		if (texture != null)
			texture.delete();
	}
}
