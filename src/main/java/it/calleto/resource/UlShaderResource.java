/*
 * Builds a shader from the filename once and initializes it on every load, cached ones included.
 * Unload deletes it but keeps the object, so a later load initializes it again.
 */
package it.calleto.resource;

import android.content.Context;

import it.calleto.graphics.UlShader;

public class UlShaderResource extends UlResource {
	public UlShaderResource(String id) {
		super(id);
	}
	
	public UlShaderResource(String id, String filename) {
		super(id, filename);
	}
	
	public Object load(Context context) {
		UlShader shader = (UlShader) get();
		if (shader == null) {
			shader = new UlShader(context, getFilename());
			store(shader);	
		}
		if (shader != null)
			shader.initialize();
		return shader;
	}
	
	public void unload() {
		final UlShader shader = (UlShader) get();
		if (shader != null)
			shader.delete();
    }
}
