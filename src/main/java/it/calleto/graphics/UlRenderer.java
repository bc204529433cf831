package it.calleto.graphics;

import android.content.Context;
import android.opengl.GLES20;

import it.calleto.application.UlActivity;
import it.calleto.base.UlSpace;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector4;

import javax.microedition.khronos.egl.EGLConfig;

public class UlRenderer implements UlSurfaceView.Renderer
{
	
	/**
	 * GL uses 0 as the name of no object.
	 */
	static final int GLES20_INVALID_PROGRAM	= 0;
	static final int GLES20_INVALID_SHADER	= 0;

	static boolean GLES20_OPTIMIZATION_ENABLED = true;
	
	/**
	 * These are static, so the program cache and counters are shared by every renderer instance.
	 */
	static int mGLES20Program	= 0;
	static int mGLES20Calls		= 0;	// OpenGL call wrappers.
	static int mGLES20NativeCalls	= 0;	// OpenGL native calls.

	// Buffer type flags
	public static final int BUFFER_TYPE_COLOR	= 0;
	public static final int BUFFER_TYPE_DEPTH	= 1;
	public static final int BUFFER_TYPE_STENCIL	= 2;

	/**
	 * These are bit flags (1, 2, 4) that can be ORed together: 3 = color|depth, 7 = all three.
	 */
	public static final int BUFFER_TYPE_MASK_COLOR			= 1;
	public static final int BUFFER_TYPE_MASK_DEPTH			= 2;
	public static final int BUFFER_TYPE_MASK_COLOR_DEPTH	= 3;
	public static final int BUFFER_TYPE_MASK_STENCIL		= 4;
	public static final int BUFFER_TYPE_MASK_ALL			= 7;

	// Color channel flags
	public static final int CHANNEL_RED		= 0;
	public static final int CHANNEL_GREEN	= 1;
	public static final int CHANNEL_BLUE	= 2;
	public static final int CHANNEL_ALPHA	= 3;

	/**
	 * Masks are 1, 2, 4 and 8, so COLORS is 7 and ALL is 15.
	 */
	public static final int CHANNEL_MASK_RED	= (1 << CHANNEL_RED);
	public static final int CHANNEL_MASK_GREEN	= (1 << CHANNEL_GREEN);
	public static final int CHANNEL_MASK_BLUE	= (1 << CHANNEL_BLUE);
	public static final int CHANNEL_MASK_ALPHA	= (1 << CHANNEL_ALPHA);

	public static final int CHANNEL_MASK_COLORS		= (CHANNEL_MASK_RED | CHANNEL_MASK_GREEN | CHANNEL_MASK_BLUE);
	public static final int CHANNEL_MASK_ALL		= (CHANNEL_MASK_COLORS | CHANNEL_MASK_ALPHA);

	// Alpha blending flags
	public static final int BLENDING_MODE_DISABLED	= -1;
	public static final int BLENDING_MODE_ALPHA		= 0;
	public static final int BLENDING_MODE_ADDITIVE	= 1;

	public static final int BLENDING_MODE_DEFAULT = BLENDING_MODE_ALPHA;

	// Stencil buffer flags
	public static final int STENCIL_MODE_DISABLED	= 0;
	public static final int STENCIL_MODE_WRITE		= 1;
	public static final int STENCIL_MODE_MASK		= 2;

	public static final int STENCIL_MODE_DEFAULT = STENCIL_MODE_DISABLED;

	// Depth test flags
	public static final int DEPTHTEST_MODE_DISABLED		= -1;
	public static final int DEPTHTEST_MODE_LESS			= 0;
	public static final int DEPTHTEST_MODE_LESS_EQUAL	= 1;
	public static final int DEPTHTEST_MODE_EQUAL		= 2;
	public static final int DEPTHTEST_MODE_GREATER		= 3;

	public static final int DEPTHTEST_MODE_DEFAULT = DEPTHTEST_MODE_LESS;

	// Culling flags
	public static final int CULLFACE_MODE_DISABLED	= -1;
	public static final int CULLFACE_MODE_BACK		= 0;
	public static final int CULLFACE_MODE_FRONT		= 1;

	/**
	 * Used directly as a case label in applyRenderState().
	 */
	public static final int CULLFACE_MODE_INVERTED	= CULLFACE_MODE_FRONT;
	public static final int CULLFACE_MODE_DEFAULT	= CULLFACE_MODE_BACK;
	
	/**
	 * Private members.
	 * 
	 */

	private UlActivity mActivity	= null;
	
	private UlSurface	mRenderTarget	= null;
	private UlShader	mShader			= null;
	private UlCamera	mCamera			= null;
	private UlLight		mLight			= null;

	private UlRect mViewport = new UlRect().setIdentity();

	private int mDepthTestMode	= DEPTHTEST_MODE_DEFAULT;
	private int mStencilMode	= STENCIL_MODE_DEFAULT;
	private int mBlendingMode	= BLENDING_MODE_DEFAULT;
	private int mCullfaceMode	= CULLFACE_MODE_DEFAULT;

	private int mChannelMask = CHANNEL_MASK_ALL;

	private int mViewWidth	= 0;
	private int mViewHeight	= 0;
	
	/**
	 * Scratch 2D camera, subset and model, refilled by every 2D draw. The draw methods that use
	 * them must not overlap.
	 */
	private UlCamera mCamera2d	= new UlCamera();
	private UlSubset mSubset2d	= new UlSubset();
	private UlModel	 mModel2d	= new UlModel(new UlMesh(mSubset2d));

	/**
	 * Shared scratch math objects. viewportToView and viewToViewport also overwrite mM4x4 and mV4.
	 */
	private UlMath mMath			= new UlMath();
	private UlVector4 mV4			= new UlVector4();
	private UlMatrix4x4 mM4x4	= new UlMatrix4x4();

	/**
	 * Construction.
	 * 
	 */

	public UlRenderer(Context context)
	{
		// If the context is not a UlActivity, mActivity stays null and every activity callback
		// becomes a no-op.
		try { mActivity = (UlActivity)context; } catch(ClassCastException e) { }
	}
	
	
			
	/**
	 * Public methods.
	 * 
	 */

	public void fill(int channel, float limit)
	{
		GLES20.glClearColor(limit, limit, limit, limit);
		// Takes a channel index (CHANNEL_*), not a mask. Only that channel is written, and an
		// index outside 0..3 writes none. The narrowed color mask stays in effect until the next
		// draw.
		GLES20.glColorMask((channel == UlRenderer.CHANNEL_RED),
						   (channel == UlRenderer.CHANNEL_GREEN),
						   (channel == UlRenderer.CHANNEL_BLUE),
						   (channel == UlRenderer.CHANNEL_ALPHA));
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public void clear(float red, float green, float blue, float alpha)
	{
		GLES20.glClearColor(red, green, blue, alpha);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
	}

	public void clear()
	{
		// Clear with black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
	}

	public void clear(UlColor color)
	{
		// Clear with custom color.
		GLES20.glClearColor(color.toArray()[0], color.toArray()[1], color.toArray()[2], color.toArray()[3]);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
	}

	/**
	 * Takes BUFFER_TYPE_MASK_* bits, not BUFFER_TYPE_* indices. For example, 3 clears color and
	 * depth, and 0 does nothing at all.
	 */
	public void clear(int cmask)
	{
		if(cmask != 0)
		{
			// Clear with given buffer.
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			// Forces all channels writable so the color clear is complete. The mask is not
			// restored afterwards.
			GLES20.glColorMask(true, true, true, true);

			int mask = 0;
			if((cmask & BUFFER_TYPE_MASK_COLOR)		!= 0) mask |= GLES20.GL_COLOR_BUFFER_BIT;
			if((cmask & BUFFER_TYPE_MASK_DEPTH)		!= 0) mask |= GLES20.GL_DEPTH_BUFFER_BIT;
			if((cmask & BUFFER_TYPE_MASK_STENCIL)	!= 0) mask |= GLES20.GL_STENCIL_BUFFER_BIT;

			GLES20.glClear(mask);
		}
	}

	/**
	 * Shader choice order: the pushed shader, then the material's owner, then the light's owner.
	 * Subsets with no indices are skipped.
	 */
	public void drawSubset(UlModel model, int subset)
	{
		if(model == null) return;

		UlMesh mesh = model.getMesh();
		if(mesh == null) return;

		UlSubset s = mesh.getSubset(subset);
		if(s == null) return;

		if(s.getIndicesCount() <= 0) return;

		UlMaterial material = model.getMaterial(subset);
		UlLight light		= mLight;
		UlShader shader		= mShader;
		UlCamera camera		= mCamera;

		// Get the shader from model material, in case of no
		// current shader is pushed.
		if(shader == null && material != null) shader = material.getOwner();

		// Get the shader from current light, in case of no
		// current shader is pushed and material has no shader.
		if(shader == null && light != null) shader = light.getOwner();

		// No shader available, nothing to draw.
		if(shader == null) return;

		// If material or light don't belong to the shader,
		// don't draw and return immediately.
		if((material != null && !material.hasCollection(shader)) ||
		   (light	 != null && !light.hasCollection(shader))) return;

		// Apply shader variables bindings.
		shader.bind(model, s, material, light, camera);

		// Apply OpenGL render states.
		applyRenderState(RENDERING_MODE_3D);

		// Draw the subset primitives.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, s.getIndicesCount(), GLES20.GL_UNSIGNED_SHORT, s.getIndexBuffer().getData(s.getStartIndex()));
	}

	public void drawModel(UlModel model)
	{
		if(model != null)
		{
			int count = model.getMesh().subsetCount();
			for(int i = 0; i < count; i++) drawSubset(model, i);
		}
	}

	public void drawModel(UlModel model, int id)
	{
		if(model != null)
		{
			int count = model.getMesh().subsetCount();
			for(int i = 0; i < count; i++) drawSubset(model, i);
		}
	}

	/**
	 * Uses the ortho 2D camera. An IllegalArgumentException from the model or binding skips the
	 * text silently, and empty text draws nothing.
	 */
	public void drawText(UlText model)
	{
		if(model == null) return;

		try
		{
			if(model.getPrintableCharsCount() == 0) return;

			UlMaterial material = model.getMaterial();
			UlLight light		= mLight;
			UlShader shader		= mShader;
			UlCamera camera		= mCamera2d;

			// Get the shader from model material, in case of no
			// current shader is pushed.
			if(shader == null && material != null) shader = material.getOwner();

			// Get the shader from current light, in case of no
			// current shader is pushed and material has no shader.
			if(shader == null && light != null) shader = light.getOwner();

			// No shader available, nothing to draw.
			if(shader == null) return;

			// If material or light don't belong to the shader,
			// don't draw and return immediately.
			if((material != null && !material.hasCollection(shader)) ||
			   (light	 != null && !light.hasCollection(shader))) return;

			// Pad and bind model mesh data to render subset (needed by shaders).
			mSubset2d.setVertexBuffer(model.getVertexBuffer());
			mSubset2d.setIndexBuffer(model.getIndexBuffer());
			mSubset2d.setStartIndex(0);
			mSubset2d.setIndicesCount(model.getIndicesCount());

			// Pad and bind model transform to render model.
			mModel2d.setTransform(model.getTransform(mM4x4, UlSpace.WORLD));

			// Apply shader variables bindings.
			shader.bind(mModel2d, mSubset2d, material, light, camera);

			// Apply OpenGL render states.
			applyRenderState(RENDERING_MODE_2D);

			// Draw the subset primitives.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mSubset2d.getIndicesCount(), GLES20.GL_UNSIGNED_SHORT, mSubset2d.getIndexBuffer().getData(mSubset2d.getStartIndex()));
		}
		catch(IllegalArgumentException e) { }
	}

	public void drawQuad(UlQuad model)
	{
		if(model == null) return;

		try
		{
			UlMaterial material = model.getMaterial();
			UlLight light		= mLight;
			UlShader shader		= mShader;
			UlCamera camera		= mCamera2d;

			// Get the shader from model material, in case of no
			// current shader is pushed.
			if(shader == null && material != null) shader = material.getOwner();

			// Get the shader from current light, in case of no
			// current shader is pushed and material has no shader.
			if(shader == null && light != null) shader = light.getOwner();

			// No shader available, nothing to draw.
			if(shader == null) return;

			// If material or light don't belong to the shader,
			// don't draw and return immediately.
			if((material != null && !material.hasCollection(shader)) ||
			   (light	 != null && !light.hasCollection(shader))) return;

			// Pad and bind model mesh data to render subset (needed by shaders).
			mSubset2d.setVertexBuffer(model.getVertexBuffer());
			mSubset2d.setIndexBuffer(model.getIndexBuffer());
			mSubset2d.setStartIndex(0);
			// The index count is the capacity of the buffer returned by getData(0), so the whole
			// index buffer is drawn.
			mSubset2d.setIndicesCount(model.getIndexBuffer().getData(0).capacity());

			// Pad and bind model transform to render model.
			mModel2d.setTransform(model.getTransform(mM4x4, UlSpace.WORLD));

			// Apply shader variables bindings.
			shader.bind(mModel2d, mSubset2d, material, light, camera);

			// Apply OpenGL render states.
			applyRenderState(RENDERING_MODE_2D);

			// Draw the subset primitives.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mSubset2d.getIndicesCount(), GLES20.GL_UNSIGNED_SHORT, mSubset2d.getIndexBuffer().getData(mSubset2d.getStartIndex()));
		}
		catch(IllegalArgumentException e) { }
	}
	
	public void drawGrid(UlGrid model)
	{
		if(model == null) return;
		
		try
		{
			UlMaterial material = model.getMaterial();
			UlLight light		= mLight;
			UlShader shader		= mShader;
			UlCamera	camera		= mCamera2d;
			
			// Get the shader from model material, in case of no
			// current shader is pushed.
			if(shader == null && material != null) shader = material.getOwner();
			
			// Get the shader from current light, in case of no
			// current shader is pushed and material has no shader.
			if(shader == null && light != null) shader = light.getOwner();
			
			// No shader available, nothing to draw.
			if(shader == null) return;
			
			// If material or light don't belong to the shader,
			// don't draw and return immediately.
			if((material != null && !material.hasCollection(shader)) ||
			   (light	 != null && !light.hasCollection(shader))) return;
			
			// Pad and bind model mesh data to render subset (needed by shaders).
			mSubset2d.setVertexBuffer(model.getVertexBuffer());
			mSubset2d.setIndexBuffer(model.getIndexBuffer());
			mSubset2d.setStartIndex(0);
			mSubset2d.setIndicesCount(model.getIndexBuffer().getData(0).capacity());
			
			// Pad and bind model transform to render model.
			mModel2d.setTransform(model.getTransform(mM4x4, UlSpace.WORLD));
			
			// Apply shader variables bindings.
			shader.bind(mModel2d, mSubset2d, material, light, camera);
			
			// Apply OpenGL render states.
			applyRenderState(RENDERING_MODE_2D);
			
			// Draw the subset primitives.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mSubset2d.getIndicesCount(), GLES20.GL_UNSIGNED_SHORT, mSubset2d.getIndexBuffer().getData(mSubset2d.getStartIndex()));
		}
		catch(IllegalArgumentException e) { }
	}
	
	/**
	 * Uses the 3D camera but 2D render state, so depth testing is off.
	 */
	public void DrawBillboards(UlBillboardSet model)
	{
		try
		{
			UlMaterial material = model.getMaterial();
			UlLight light		= mLight;
			UlShader shader		= mShader;
			UlCamera	camera		= mCamera;
			
			// Get the shader from model material, in case of no
			// current shader is pushed.
			if(shader == null && material != null) shader = material.getOwner();
			
			// Get the shader from current light, in case of no
			// current shader is pushed and material has no shader.
			if(shader == null && light != null) shader = light.getOwner();
			
			// No shader available, nothing to draw.
			if(shader == null) return;
			
			// If material or light don't belong to the shader,
			// don't draw and return immediately.
			if((material != null && !material.hasCollection(shader)) ||
			   (light	 != null && !light.hasCollection(shader))) return;
			
			// Pad and bind model mesh data to render subset (needed by shaders).
			mSubset2d.setVertexBuffer(model.getVertexBuffer());
			mSubset2d.setIndexBuffer(model.getIndexBuffer());
			mSubset2d.setStartIndex(0);
			mSubset2d.setIndicesCount(model.getIndicesCount());
			
			// Identity transform, so vertex positions are used exactly as stored.
			mModel2d.setTransform(mM4x4.setIdentity(), UlSpace.SELF);
			
			// Apply shader variables bindings.
			shader.bind(mModel2d, mSubset2d, material, light, camera);
			
			// Apply OpenGL render states.
			applyRenderState(RENDERING_MODE_2D);
			
			// Draw the subset primitives.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mSubset2d.getIndicesCount(), GLES20.GL_UNSIGNED_SHORT, mSubset2d.getIndexBuffer().getData(mSubset2d.getStartIndex()));
		}
		catch(IllegalArgumentException e) { }
	}
	
	/**
	 * Renderer interface.
	 * 
	 */

	@Override
	public void onDrawFrame()
	{
		// Reset the cached GLES20 program and call counters for the new frame.
		GLES20ResetState();
		
		// The program cache is reset before the activity draws the frame.
		if(mActivity != null) mActivity.onDrawFrame();
	}
	
	@Override
	public void onPause()
	{
		if(mActivity != null) mActivity.onRenderPause();
	}

	@Override
	public void onResume()
	{
		if(mActivity != null) mActivity.onRenderResume();
	}

	@Override
	public void onSurfaceChanged(int w, int h)
	{
		mViewWidth	= w;
		mViewHeight	= h;

		// A size change drops any offscreen target, rebinds the default framebuffer at the new
		// size, and notifies the activity.
		changeRenderTarget(null);
	}

	@Override
	public void onContextCreated()
	{
		if(mActivity != null) mActivity.onContextCreated();
	}

	@Override
	public void onSurfaceCreated(EGLConfig config)
	{
		if(mActivity != null) mActivity.onSurfaceCreated();
	}
	
	public int getViewHeight() { return mViewHeight; }
	public int getViewWidth() { return mViewWidth; }
	/**
	 * Before the first size change the height is 0, giving Infinity, or NaN when the width is also
	 * 0.
	 */
	public float getViewAspectRatio() { return ((float)mViewWidth / (float)mViewHeight); }

	public UlSurface getRenderTarget() { return mRenderTarget; }
	public void setRenderTarget(UlSurface target)
	{
		// Setting the current target again is a no-op. It neither resets glViewport nor notifies
		// the activity.
		if(target == mRenderTarget) return;
		changeRenderTarget(target);
	}

	public void getViewport(UlRect vp) { vp.assign(mViewport); }

	/**
	 * Pixel-unit ortho with the origin at bottom-left. An 800x480 target gives ortho(0, 800, 0,
	 * 480).
	 */
	public void defaultViewport()
	{
		float width  = (float)((mRenderTarget != null) ? mRenderTarget.getWidth() : mViewWidth)  - 0;
		float height = (float)((mRenderTarget != null) ? mRenderTarget.getHeight() : mViewHeight) - 0;
		setViewport(0.0f, width, 0.0f, height);
	}

	/**
	 * mViewport only drives the 2D camera. glViewport is set solely in changeRenderTarget().
	 */
	public void setViewport(UlRect vp)
	{
		mViewport.assign(vp);
		mCamera2d.setOrtho(vp.getLeft(), vp.getRight(), vp.getBottom(), vp.getTop(), 0.0f, 1.0f);
	}

	/**
	 * Centered origin. 800x480 gives left -400, right 400, bottom -240, top 240.
	 */
	public void setViewport(float width, float height)
	{
		float x = width * 0.5f;
		float y = height * 0.5f;
		mViewport.set(-x, x, -y, y);
		mCamera2d.setOrtho(-x, x, -y, y, 0.0f, 1.0f);
	}

	public void setViewport(float left, float right, float bottom, float top)
	{
		mViewport.set(left, right, bottom, top);
		mCamera2d.setOrtho(left, right, bottom, top, 0.0f, 1.0f);
	}

	public UlShader getShader() { return mShader; }
	public void setShader(UlShader shader) { mShader = shader; }

	public UlCamera getCamera() { return mCamera; }
	public void setCamera(UlCamera camera) { mCamera = camera; }

	public UlLight getLight() { return mLight; }
	public void setLight(UlLight light) { mLight = light; }

	public int getDepthTestMode() { return mDepthTestMode; }
	public void setDepthTestMode(int mode) { mDepthTestMode = mode; }

	public int getStencilMode() { return mStencilMode; }
	public void setStencilMode(int mode) { mStencilMode = mode; }

	public int getBlendingMode() { return mBlendingMode; }
	public void setBlendingMode(int mode) { mBlendingMode = mode; }

	public int getCullfaceMode() { return mCullfaceMode; }
	public void setCullfaceMode(int mode) { mCullfaceMode = mode; }

	public int getChannelMask() { return mChannelMask; }
	/**
	 * A set bit means the channel is written. glColorMask receives true for it.
	 */
	public boolean isChannelMasked(int channel) { int mask = (1 << channel); return ((mChannelMask & mask) == mask); }
	/**
	 * Bits above alpha are dropped.
	 */
	public void setChannelMask(int mask) { mChannelMask = (mask & CHANNEL_MASK_ALL); }
	public void setChannelMask(int channel, boolean value)
	{
		int mask = (1 << channel);
		setChannelMask(value ? (mChannelMask | mask) : (mChannelMask & ~mask));
	}

	public void maskChannel(int channel) { setChannelMask(channel, true); }
	public void unmaskChannel(int channel) { setChannelMask(channel, false); }

	public void saveRenderState(UlRenderState state)
	{
		state.setRenderTarget(mRenderTarget);
		state.setViewport(mViewport);

		state.setShader(mShader);
		state.setCamera(mCamera);
		state.setLight(mLight);

		state.setDepthTestMode(mDepthTestMode);
		state.setStencilMode(mStencilMode);
		state.setBlendingMode(mBlendingMode);
		state.setCullfaceMode(mCullfaceMode);

		state.setChannelMask(mChannelMask);
	}

	public void restoreRenderState(UlRenderState state)
	{
		setRenderState(state);
	}

	public void setRenderState(UlRenderState state)
	{
		// The target is restored first because changing it notifies the activity. The saved
		// viewport is then applied after that callback.
		setRenderTarget(state.getRenderTarget());
		setViewport(state.getViewport());

		setShader(state.getShader());
		setCamera(state.getCamera());
		setLight(state.getLight());

		setDepthTestMode(state.getDepthTestMode());
		setStencilMode(state.getStencilMode());
		setBlendingMode(state.getBlendingMode());
		setCullfaceMode(state.getCullfaceMode());

		setChannelMask(state.getChannelMask());
	}

	/**
	 * Maps 2D camera coordinates to view pixels with y pointing down. It uses the view size even
	 * when an offscreen target is bound, and does no divide by w, which is enough for the ortho 2D
	 * camera. With the default 800x480 viewport, src (0, 0) maps to NDC (-1, -1), giving dst (0,
	 * 480).
	 */
	public void viewportToView(UlVector2 dst, UlVector2 src)
	{
		float w = (float)mViewWidth;
		float h = (float)mViewHeight;

		// Apply Camera2D ViewProjection matrix.
		mV4.set(src.getX(), src.getY(), 0.0f, 1.0f);
		mMath.multiply(mV4, mCamera2d.getViewProjectionMatrix(mM4x4), mV4);

		// Translate in pixel domain.
		dst.set((mV4.getX() + 1.0f) * (w * 0.5f), (1.0f - mV4.getY()) * (h * 0.5f));
	}

	/**
	 * The inverse of viewportToView. Pixel (400, 240) on an 800x480 view maps to NDC (0, 0) before
	 * the inverse view-projection is applied.
	 */
	public void viewToViewport(UlVector2 dst, UlVector2 src)
	{
		float w = (float)mViewWidth;
		float h = (float)mViewHeight;

		// Translate in viewport domain [-1, 1], [-1, 1].
		mV4.set((src.getX() / (w * 0.5f)) - 1.0f, -((src.getY() / (h * 0.5f)) - 1.0f), 0.0f, 1.0f);

		// Apply Camera2D invViewProjection matrix.
		mMath.multiply(mV4, mCamera2d.getInverseViewProjectionMatrix(mM4x4), mV4);
		dst.set(mV4.getX(), mV4.getY());
	}

	/**
	 * Private methods.
	 * 
	 */

	private static final int RENDERING_MODE_2D = 2;
	private static final int RENDERING_MODE_3D = 3;

	/**
	 * Runs before every draw and sets each GL state unconditionally, so any GL state changed in
	 * between is overwritten by the renderer's own fields.
	 */
	private void applyRenderState(int mode)
	{
		// Setup the alpha blending mode.
		switch(mBlendingMode)
		{
			case BLENDING_MODE_DISABLED:
			{
				// Disable alpha blending.
				GLES20.glDisable(GLES20.GL_BLEND);
			}
			break;

			case BLENDING_MODE_ADDITIVE:
			{
				// Enable additive blending (src and dst are added) and
				// enable alpha blending.
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_ONE);
			}
			break;

			// Unknown blending values fall back to alpha blending. Destination alpha is
			// accumulated with ONE, ONE rather than blended.
			case BLENDING_MODE_ALPHA:
			default:
			{
				// Enable alpha blending (src and dst are merged over alpha).
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
			}
			break;
		}

		// Setup the depth test mode.
		if(mode == RENDERING_MODE_2D)
		{
			// Disable depth test for 2D rendering.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		else if(mode == RENDERING_MODE_3D)
		{
			switch(mDepthTestMode)
			{
				case DEPTHTEST_MODE_DISABLED:
				{
					// Disable depth test.
					GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				}
				break;

				case DEPTHTEST_MODE_LESS_EQUAL:
				{
					// Enable depth test read, pass if less or equal.
					GLES20.glEnable(GLES20.GL_DEPTH_TEST);
					GLES20.glDepthFunc(GLES20.GL_LEQUAL);
				}
				break;

				case DEPTHTEST_MODE_EQUAL:
				{
					// Enable depth test read, pass if equal.
					GLES20.glEnable(GLES20.GL_DEPTH_TEST);
					GLES20.glDepthFunc(GLES20.GL_EQUAL);
				}
				break;

				case DEPTHTEST_MODE_GREATER:
				{
					// Enable depth test read, pass if greater.
					GLES20.glEnable(GLES20.GL_DEPTH_TEST);
					GLES20.glDepthFunc(GLES20.GL_GREATER);
				}
				break;

				case DEPTHTEST_MODE_LESS:
				default:
				{
					// Enable depth test read, pass if less.
					GLES20.glEnable(GLES20.GL_DEPTH_TEST);
					GLES20.glDepthFunc(GLES20.GL_LESS);
				}
				break;
			}
		}

		// Setup the stencil buffer mode.
		switch(mStencilMode)
		{
			case STENCIL_MODE_WRITE:
			{
				// Enable stencil write, pass if writes 1's.
				GLES20.glEnable(GLES20.GL_STENCIL_TEST);
				// The stencil test always passes, and REPLACE writes 1 only where the fragment
				// also passes the depth test.
				GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xFF);
				GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
				GLES20.glStencilMask(0xFF);
			}
			break;

			case STENCIL_MODE_MASK:
			{
				// Enable stencil read, pass if equal 1's.
				GLES20.glEnable(GLES20.GL_STENCIL_TEST);
				GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
				// A write mask of 0 keeps the stencil buffer read-only here, even though the
				// stencil op set in write mode is still active.
				GLES20.glStencilMask(0x00);
			}
			break;

			case STENCIL_MODE_DISABLED:
			{
				// Disable stencil buffer.
				GLES20.glDisable(GLES20.GL_STENCIL_TEST);
			}
			break;
		}

		// Setup the backface culling mode.
		switch(mCullfaceMode)
		{
			case CULLFACE_MODE_DISABLED:
			{
				// Disable backface culling.
				GLES20.glDisable(GLES20.GL_CULL_FACE);
			}
			break;

			case CULLFACE_MODE_INVERTED:
			{
				// Enable frontface culling.
				GLES20.glEnable(GLES20.GL_CULL_FACE);
				GLES20.glCullFace(GLES20.GL_FRONT);
			}
			break;

			case CULLFACE_MODE_DEFAULT:
			{
				// Enable backface culling.
				GLES20.glEnable(GLES20.GL_CULL_FACE);
				GLES20.glCullFace(GLES20.GL_BACK);
			}
			break;
		}

		// Setup the channel mask mode.
		GLES20.glColorMask(isChannelMasked(CHANNEL_RED), isChannelMasked(CHANNEL_GREEN),
						   isChannelMasked(CHANNEL_BLUE), isChannelMasked(CHANNEL_ALPHA));
	}

	/**
	 * The target is bound after glViewport is set, and the activity is told the new target's size
	 * even when it is offscreen.
	 */
	private void changeRenderTarget(UlSurface target)
	{
		int w, h;
		if(target != null)
		{
			w = target.getWidth();
			h = target.getHeight();

			// Set the viewport to the target size.
			GLES20.glViewport(0, 0, w, h);
			
			// Enable rendering inside target.
			target.bind();
		}
		else
		{
			w = mViewWidth;
			h = mViewHeight;

			// Set the viewport to the view size.
			GLES20.glViewport(0, 0, w, h);
			
			// Enable rendering inside the default frame buffer.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

		// Assign the new target.
		mRenderTarget = target;

		if(mActivity != null) mActivity.onSurfaceChanged(w, h);
	}

	/**
	 * Forgets the cached program once per frame, so the first non-zero program used in a frame
	 * always issues a native glUseProgram.
	 */
	private static void GLES20ResetState()
	{
		mGLES20Program	= 0;
		mGLES20Calls	= 0;
		mGLES20NativeCalls	= 0;
	}

	/**
	 * Program 0 is never sent to GL, and a program equal to the cached one is skipped. Only a real
	 * switch reaches glUseProgram and counts as a native call; every request counts as a wrapper
	 * call.
	 */
	static void GLES20UseProgram(int program)
	{
		mGLES20Calls ++;
		if(program != mGLES20Program && program != 0)
		{
			GLES20.glUseProgram(program);

			mGLES20Program = program;
			mGLES20NativeCalls ++;
		}
	}
	
}
