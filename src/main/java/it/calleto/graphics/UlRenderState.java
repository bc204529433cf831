package it.calleto.graphics;

/**
 * Holds the settings used for rendering. Setters store values as given, with no range or null
 * checks.
 */
public class UlRenderState
{
	/**
	 * The render target, shader, camera and light start as null.
	 */
	private UlSurface			mRenderTarget		= null;
	private UlShader 			mShader						= null;
	private UlCamera			mCamera						= null;
	private UlLight				mLight						= null;
	/**
	 * Never null. setViewport only writes into this instance and never replaces it.
	 */
	private UlRect				mViewport					= new UlRect();
	private int					mDepthTestMode		= 0;
	private int					mStencilMode			= 0;
	private int					mBlendingMode			= 0;
	private int					mCullfaceMode			= 0;
	private int					mChannelMask			= 0x0f;

	/**
	 * Constructor
	 */
	public UlRenderState()
	{
	}

	/**
	 * Get the render target
	 * @return The current render target, can be null
	 */
	public UlSurface getRenderTarget()
	{
		return mRenderTarget;
	}

	/**
	 * Set the render target
	 * @param pRenderTarget The new render target
	 */
	public void setRenderTarget(UlSurface pRenderTarget)
	{
		mRenderTarget = pRenderTarget;
	}

	/**
	 * Get the viewport rectangle
	 * @return Returns the current viewport rectangle
	 */
	public UlRect getViewport()
	{
		// Returns the held instance itself, so changes made through it alter this state.
		return mViewport;
	}

	/**
	 * Set the viewport rectangle
	 * @param pValue The new viewport rectangel
	 */
	public void setViewport(UlRect pValue)
	{
		mViewport.assign(pValue);
	}

	/**
	 * Set the viewport rectangle
	 * @param x	The new x position
	 * @param y The new y position
	 * @param w The new width
	 * @param h The new height
	 */
	public void setViewport(float x, float y, float w, float h)
	{
		// Converts position and size to edges. For example, x=10 and w=100 give 10 and 110. Both x
		// values are passed before both y values.
		mViewport.set(x, x + w, y, y + h);
	}

	/**
	 * Return the current shader.
	 * @return Returns the current shader
	 */
	public UlShader getShader()
	{
		return mShader;
	}

	/**
	 * Set the shader
	 * @param pValue The new shader
	 */
	public void setShader(UlShader pValue)
	{
		mShader = pValue;
	}

	public UlCamera getCamera()
	{
		return mCamera;
	}

	public void setCamera(UlCamera pValue)
	{
		mCamera = pValue;
	}

	public UlLight getLight()
	{
		return mLight;
	}

	public void setLight(UlLight pValue)
	{
		mLight = pValue;
	}

	public int getDepthTestMode()
	{
		return mDepthTestMode;
	}

	public void setDepthTestMode(int pValue)
	{
		mDepthTestMode = pValue;
	}

	public int getStencilMode()
	{
		return mStencilMode;
	}

	public void setStencilMode(int pValue)
	{
		mStencilMode = pValue;
	}

	public int getBlendingMode()
	{
		return mBlendingMode;
	}

	public void setBlendingMode(int pValue)
	{
		mBlendingMode = pValue;
	}

	public int getCullfaceMode()
	{
		return mCullfaceMode;
	}

	public void setCullfaceMode(int pValue)
	{
		mCullfaceMode = pValue;
	}

	public int getChannelMask()
	{
		return mChannelMask;
	}

	public void setChannelMask(int pValue)
	{
		mChannelMask = pValue;
	}
}
