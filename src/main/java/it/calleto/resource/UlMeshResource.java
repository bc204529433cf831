/*
 * Builds a mesh from the resource filename on the first load and returns the cached mesh
 * afterwards. Unload releases nothing, and only clear drops the reference.
 */
package it.calleto.resource;

import android.content.Context;

import it.calleto.graphics.UlMesh;

public class UlMeshResource extends UlResource {
	public UlMeshResource(String id) {
		super(id);
	}
	
	public UlMeshResource(String id, String filename) {
		super(id, filename);
	}
	
	public Object load(Context context) {
		UlMesh mesh = (UlMesh) get();
		if (mesh == null) {
			mesh = new UlMesh(context, getFilename());
			store(mesh);
		}
		return mesh;
	}
	
	public void unload() {
	}
}
