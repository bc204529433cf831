/*
 * Holds the settings of one rendering pass: the target surface, the shader, the clear color, and
 * integer modes for depth testing, blending and face culling, each read and written through plain
 * accessors.
 */
package it.calleto.graphics;

public class UlPass
{
	// Rendering pass private members.
	private UlSurface mRenderTarget = null;
	/**
	 * Object fields default to null and the three modes to 0 until set; the one-argument
	 * constructor sets only the shader.
	 */
	private UlShader mShader = null;
	private UlColor mClearColor = null;
	private int mDepthTestMode = 0;
	private int mBlendingMode = 0;
	private int mCullfaceMode = 0;
	
	// Rendering pass constructors.
	public UlPass()
	{
	}
	
	public UlPass( UlShader _shader )
	{
		mShader = _shader;
	}
	
	// Rendering pass public funtions.
	public UlShader getShader() { return ( mShader ); }
	public void setShader( UlShader _shader ) { mShader = _shader; }
	public UlSurface getRenderTarget() { return ( mRenderTarget ); }
	public void setRenderTarget( UlSurface _renderTarget ) { mRenderTarget = _renderTarget; }
	public UlColor getClearColor() { return ( mClearColor ); }
	public void setClearColor( UlColor _clearColor ) { mClearColor = _clearColor; }
	public int getDepthTestMode() { return ( mDepthTestMode ); }
	public void setDepthTestMode( int _depthTestMode ) { mDepthTestMode = _depthTestMode; }
	public int getBlendingMode() { return ( mBlendingMode ); }
	public void setBlendingMode( int _blendingMode ) { mBlendingMode = _blendingMode; }
	public int getCullfaceMode() { return ( mCullfaceMode ); }
	public void setCullfaceMode( int _cullFaceMode ) { mCullfaceMode = _cullFaceMode; }
}
