/*
 * A GLSurfaceView for OpenGL ES 2 that relays GL and lifecycle callbacks to its own Renderer
 * interface. setRenderer first installs a config chooser that gathers every EGL config with at
 * least RGB 5-6-5, a 16-bit depth buffer and ES 2 support, and lets the hosting UlActivity pick
 * one. It then installs a GL renderer that forwards surface and frame events. onPause and onResume
 * run the superclass step first and then the renderer's, if one is set.
 */
package it.calleto.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import it.calleto.application.UlActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class UlSurfaceView extends GLSurfaceView
{
	/**
	 * The EGL_RENDERABLE_TYPE bit for ES 2, which EGL10 does not define.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	public interface Renderer
	{
		void onDrawFrame();
		void onPause();
		void onResume();
		void onSurfaceChanged(int width, int height);
		void onContextCreated();
		void onSurfaceCreated(EGLConfig config);
	}

	private Renderer mRenderer = null;

	public UlSurfaceView(Context context)
	{
		super(context);
		// Has to precede setRenderer, because GLSurfaceView reads the client version when
		// rendering starts.
		setEGLContextClientVersion(2);
	}

	public void setRenderer(final Renderer renderer)
	{
		// Kept so that onPause and onResume can reach the renderer; the chooser must be set before
		// super.setRenderer, as GLSurfaceView requires.
		mRenderer = renderer;

		// The configurations that fit are offered to the activity, which picks one.
		setEGLConfigChooser(new EGLConfigChooser()
		{
			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
			{
				int[] attributes = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
						EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
				int[] count = new int[1];
				// The first call, with a null array, only fills count; the second fills an array
				// of exactly that size.
				egl.eglChooseConfig(display, attributes, null, 0, count);
				EGLConfig[] configs = new EGLConfig[count[0]];
				egl.eglChooseConfig(display, attributes, configs, count[0], count);
				UlDisplayMode[] modes = new UlDisplayMode[count[0]];
				for (int i = 0; i < modes.length; i++) modes[i] = new UlDisplayMode(configs[i]);
				// The context must be a UlActivity or the cast throws; whichever mode
				// onDisplayInit returns supplies the config.
				return ((UlActivity)getContext()).onDisplayInit(modes).getConfig();
			}
		});

		// GL callbacks are forwarded; a new context is reported before the surface that uses it.
		super.setRenderer(new GLSurfaceView.Renderer()
		{
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				renderer.onContextCreated();
				renderer.onSurfaceCreated(config);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				renderer.onSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl)
			{
				renderer.onDrawFrame();
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mRenderer != null) mRenderer.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mRenderer != null) mRenderer.onResume();
	}

	public void setImmersiveMode(boolean immersive)
	{
		// Sticky immersive mode hides the status and navigation bars and lays content out behind
		// them; false restores the plain visible state.
		setSystemUiVisibility(immersive ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : View.SYSTEM_UI_FLAG_VISIBLE);
	}
}
