/*
 * A shader object that owns a camera, used as its projector. The camera is parented to the given
 * object, or to null when none is passed.
 */
package it.calleto.graphics;

import it.calleto.base.UlObject;

public class UlLight extends UlShaderObject {
	private UlCamera mProjector = null;
	
	public UlLight() {
		mProjector = new UlCamera(null);
	}
	
	public UlLight(UlObject parent) {
		mProjector = new UlCamera(parent);
	}
	
	public UlLight(UlShader shader) {
		super(shader);
		mProjector = new UlCamera(null);
	}
	
	public UlLight(UlShader shader, UlObject parent) {
		super(shader);
		mProjector = new UlCamera(parent);
	}
	
	public UlCamera getProjector() {
		return mProjector;
	}
}
