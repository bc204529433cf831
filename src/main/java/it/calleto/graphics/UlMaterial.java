/*
 * A shader object with no state of its own, optionally built with a shader.
 */
package it.calleto.graphics;

public class UlMaterial extends UlShaderObject {
	public UlMaterial() {
		
	}
	
	public UlMaterial(UlShader shader) {
		super(shader);
	}
}
