package it.calleto.graphics;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * One GL configuration that the surface can be created with.
 */
public class UlDisplayMode
{
	/**
	 * The activity returns one of these from onDisplayInit, and its config creates the surface.
	 */
	private final EGLConfig mConfig;

	public UlDisplayMode(EGLConfig config)
	{
		mConfig = config;
	}

	public EGLConfig getConfig()
	{
		return mConfig;
	}
}
