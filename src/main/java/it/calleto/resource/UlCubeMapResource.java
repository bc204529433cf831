/*
 * Loads a cube map from six face files named after the base filename, caches it, and rebuilds it
 * only when it is missing or recycled. Every load initializes the map and then recycles it, and
 * unload deletes it.
 */
package it.calleto.resource;

import android.content.Context;

import it.calleto.graphics.UlCubeMap;

public class UlCubeMapResource extends UlResource {
	public UlCubeMapResource(String id) {
		super(id);
	}
	
	public UlCubeMapResource(String id, String filename) {
		super(id, filename);
	}
	
	public Object load(Context context) {
		UlCubeMap cubeMap = (UlCubeMap) get();
		if (cubeMap == null || cubeMap.isRecycled()) {
	        // Faces are named in the order px, nx, py, ny, pz, nz, so the base "sky" gives
	        // "sky_px" through "sky_nz".
	        String[] names = { getFilename() + "_px", getFilename() + "_nx", 
	                getFilename() + "_py", getFilename() + "_ny", 
	                getFilename() + "_pz", getFilename() + "_nz" };
			cubeMap = new UlCubeMap(context, names);
			store(cubeMap);
		}
        if (cubeMap != null) {
            // This runs on every load, cached maps included, and always initializes before it
            // recycles.
            cubeMap.initialize();
    		cubeMap.recycle();
        }
		return cubeMap;
	}
	
	public void unload() {
		final UlCubeMap cubeMap = (UlCubeMap) get();
		if (cubeMap != null)
			cubeMap.delete();
	}
}
