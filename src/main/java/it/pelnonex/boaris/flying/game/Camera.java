/*
 * Drives a 2D orthographic camera in two phases. The solver-side pre step, after init(UlSolver),
 * eases two pivots: a free custom pivot and a vehicle pivot that trails the parent's physics
 * position. It blends between the two and writes the blended position and the viewport size into
 * two bodies registered with the solver. The graphics-side update reads those bodies back in the
 * graphics context, adds a random shake offset and an interpolated zoom offset and ratio, and
 * rebuilds the UlCamera's translation and ortho projection. link and unlink choose which pivots
 * are blended, while shake and zoomIn/zoomOut start timed effects that update consumes.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.application.UlTimer;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.graphics.UlCamera;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlBody;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class Camera extends Item
{
	private UlCamera		mCamera = null;
	private Item			mParent = null;
	private Pivot			mCustomPivot = null;
	private Pivot			mVehiclePivot = null;
	/**
	 * The two pivots blended by updatePivot, interpolated from element 0 toward element 1 by
	 * mPivotBalance.
	 */
	private Pivot[]			mPivots = new Pivot[2];
	/**
	 * Balance is clamped to [0,1] and grows by mPivotChangeRate per second of dt, so at rate 1 a
	 * full switch takes one second.
	 */
	private float			mPivotBalance = 0.0f;
	private float			mPivotChangeRate = 0.0f;
	private boolean 		mLinked = false;
	private UlVector2		mGfxPosition = new UlVector2();
	private UlVector2		mPhyPosition = new UlVector2();
	private UlRect			mGfxViewport = new UlRect();
	private UlRect			mPhyViewport = new UlRect();
	private UlMatrix4x4		mGm4 = new UlMatrix4x4();
	private long			mLastUpdateTime = 0;
	/**
	 * Aspect ratio of the activity viewport, which scales every viewport width this class reports.
	 */
	private volatile float	mScreenRatio = 1.0f;
	private boolean  		mShaking = false;
	private UlVector2		mShakingVector = new UlVector2();
	private UlTimer			mShakingTimer = new UlTimer();
	private boolean 		mZooming = false;
	private float 			mZoomSpeed = 0.0f;
	private float			mZoomValue = 0.0f;
	/**
	 * Zoom base values are captured in zoomIn and targets are set there; the visible ratio and
	 * offset lerp between them by mZoomValue.
	 */
	private UlVector2		mZoomRatioBase = new UlVector2(1.0f, 1.0f);
	private UlVector2		mZoomOffsetBase = new UlVector2(0.0f, 0.0f);
	private UlVector2		mZoomRatioTarget = new UlVector2(1.0f, 1.0f);
	private UlVector2		mZoomOffsetTarget = new UlVector2(0.0f, 0.0f);
	private UlTimer			mZoomTimer = new UlTimer();
	/**
	 * Scratch objects returned by the getters and reused internally, so a returned reference is
	 * overwritten by the next call that shares it. mGv2 is also update's zoom scratch, and mPv2 is
	 * also the scape argument in the pivot updates.
	 */
	private UlRect			mPr = new UlRect();
	private UlVector2		mPv2 = new UlVector2();
	private UlRect			mGr = new UlRect();
	private UlVector2		mGv2 = new UlVector2();
	private UlVector3		mGv3 = new UlVector3();
	/**
	 * Carry the camera position and the viewport size (in x and y) through the solver; they are
	 * written by the pivot and viewport updates and read back in update.
	 */
	private UlBody			mPositionObject = null;
	private UlBody			mViewportObject = null;
	
	/**
	 * Both carrier bodies are registered with the solver here, so the solver handles them from
	 * construction on.
	 */
	public Camera(UlActivity activity, UlSolver solver)
	{
		mCamera = new UlCamera();
		mCustomPivot = new Pivot();
		mVehiclePivot = new Pivot();
		mPositionObject = new UlBody();
		mViewportObject = new UlBody();
		solver.add(mPositionObject);
		solver.add(mViewportObject);
	}
				
	@Override
	public void init(UlActivity activity, UlResourceX[] resources)
	{
		mScreenRatio = activity.getViewport().getAspectRatio();
		mGfxPosition.set(0.0f, -4.8f);		
		mGfxViewport.set(4.8f, 4.8f);
		mGm4.setTranslate(mGfxPosition.getX(), mGfxPosition.getY(), 0.0f);
		mCamera.setTransform(mGm4);
		// Width is scaled by aspect ratio, e.g. an aspect of 1.5 gives a 7.2 x 4.8 projection.
		mCamera.setOrtho(mGfxViewport.getWidth()*activity.getViewport().getAspectRatio(), mGfxViewport.getHeight(), 0.0f, 1.0f);
		mZoomRatioBase.set(1.0f, 1.0f);
		mZoomOffsetBase.set(0.0f, 0.0f);
		mZoomRatioTarget.set(1.0f, 1.0f);
		mZoomOffsetTarget.set(0.0f, 0.0f);
		mZoomSpeed = 0; mZoomValue = 0; mZooming = false;
		mShaking = false;
	}

	@Override
	public void update(UlActivity activity, long timeMs)
	{
		// Read back what the solver side stored; the viewport body's x and y hold the width and
		// height.
		mPositionObject.getPosition(UlContext.GRAPHICS, mGv3); mGfxPosition.set(mGv3.getX(), mGv3.getY());
		mViewportObject.getPosition(UlContext.GRAPHICS, mGv3); mGfxViewport.set(mGv3.getX(), mGv3.getY());
		if (mShaking)
		{
			UlMath math = UlContext.GRAPHICS.getMath();
			mShakingTimer.update();
			// factor falls from 1 as the timer's scaled elapsed time grows, so the radius shrinks
			// from 0.42, and shaking ends once factor is no longer positive.
			float factor = 1.0f-mShakingTimer.getElapsedTime(0.0028f);
			float radius = 0.42f * factor;
			mShaking = (factor > 0.0f);
			// A random unit direction times the radius gives this frame's shake offset.
			math.randomOnUnitCircle(mGv2);
			math.multiply(mShakingVector, radius, mGv2);
		}
		else
		{
			mShakingVector.setZero();
		}
		if (mZooming)
		{
			mZoomTimer.update();
			mZoomValue = mZoomTimer.getElapsedTime(mZoomSpeed*0.001f);
			// Whether zooming continues is decided before the clamp, so the frame that passes 1
			// still lands exactly on the target.
			mZooming = (mZoomValue < 1.0f);
			mZoomValue = UlMath.clamp(mZoomValue, 0.0f, 1.0f);
		}
		// Computed even when idle: after init both base and target are identity, and after a
		// finished zoom mZoomValue is 1, which yields the target.
		calculateZoomOffset(mGv2);
		mGm4.setTranslate(mGfxPosition.getX() + mShakingVector.getX() + mGv2.getX(), mGfxPosition.getY() + mShakingVector.getY() + mGv2.getY(), 0.0f);
		mCamera.setTransform(mGm4);
		// mGv2 now holds the ratio; a ratio of (0.5, 0.5) halves both projection extents, a 2x
		// zoom-in.
		calculateZoomRatio(mGv2);
		mCamera.setOrtho(mGfxViewport.getWidth()*activity.getViewport().getAspectRatio()*mGv2.getX(), mGfxViewport.getHeight()*mGv2.getY(), 0.0f, 1.0f);
	}
	
	@Override
	public UlObject get(UlContext context)
	{
		if (context == UlContext.GRAPHICS)
			return mCamera;
		return null;
	}
	
	@Override
	public void init(UlSolver solver)
	{	
		mLinked = false;
		mLastUpdateTime = 0;
		mPivotBalance = 0.0f;
		mPivotChangeRate = 0.0f;
		mPivots[0] = mCustomPivot;
		mPivots[1] = mCustomPivot;
		resetCustomPosition();
		resetVehiclePosition();
		updateViewport(0.0f);
		updateCustomPosition(0.0f);
		updateVehiclePosition(0.0f);
		updatePivot(0.0f);
	}	
	
	@Override
	public void pre(UlSolver solver, long timeMs)
	{
		// Runs only when time has advanced, so dt is positive; dt is in seconds.
		if (timeMs > mLastUpdateTime)
		{
			float dt = UlTimer.convertToSeconds(timeMs-mLastUpdateTime);
			updateViewport(dt);
			updateCustomPosition(dt);
			updateVehiclePosition(dt);
			updatePivot(dt);
			mLastUpdateTime = timeMs;
		}
	}
	
	@Override
	public void attach(Item parent)
	{
		mParent = parent;
	}
	
	@Override
	public void detach()
	{
		mParent = null;
	}
	
	@Override
	public UlVector2 getPosition(UlContext context)
	{
		switch(context.getId())
		{
		case UlContext.GRAPHICS_ID:
			return mGfxPosition;
		case UlContext.PHYSICS_ID:
			return mPhyPosition;
		default:
			return null;
		}
	}
	
	@Override
	public UlRect getBoundingBox(UlContext context)
	{
		return getViewport(context);
	}	
	
	/**
	 * A viewport of 4.8 x 4.8 at aspect 1.5 yields 7.2 x 4.8; the result shares mGr or mPr with
	 * the other getters.
	 */
	public UlRect getViewport(UlContext context)
	{
		switch(context.getId())
		{
		case UlContext.GRAPHICS_ID:
			return mGr.set(mGfxViewport.getWidth()*mScreenRatio, mGfxViewport.getHeight());
		case UlContext.PHYSICS_ID:
			return mPr.set(mPhyViewport.getWidth()*mScreenRatio, mPhyViewport.getHeight());
		default:
			return null;
		}
	}	

	public UlVector2 getDefaultPosition(UlContext context)
	{
		switch(context.getId())
		{
		case UlContext.GRAPHICS_ID:
			return mGv2.set( 0.0f, -4.8f);
		case UlContext.PHYSICS_ID:
			return mPv2.set( 0.0f, -4.8f);
		default:
			return null;
		}
	}	

	public UlRect getDefaultViewport(UlContext context)
	{
		switch(context.getId())
		{
		case UlContext.GRAPHICS_ID:
			return mGr.set(mScreenRatio*4.8f, 4.8f);
		case UlContext.PHYSICS_ID:
			return mPr.set(mScreenRatio*4.8f, 4.8f);
		default:
			return null;
		}
	}	

	public UlRect getMaxViewport(UlContext context)
	{
		switch(context.getId())
		{
		case UlContext.GRAPHICS_ID:
			return mGr.set(mScreenRatio*4.8f, 4.8f);
		case UlContext.PHYSICS_ID:
			return mPr.set(mScreenRatio*4.8f, 4.8f);
		default:
			return null;
		}
	}	
	
	public UlCamera get()
	{
		return mCamera;
	}
	
	public void link(long timeMs)
	{
		if (mLinked == false)
		{
			mPivots[0] = mCustomPivot;
			mPivots[1] = mVehiclePivot;
			mPivotBalance = 0.0f;
			mPivotChangeRate = 1.0f;
			mLinked = true;
		}
	}
	
	public void unlink()
	{
		if (mLinked == true)
		{
			mCustomPivot.current.assign(mVehiclePivot.position);
			mCustomPivot.target.set(mVehiclePivot.position.getX()+1.0f, mVehiclePivot.position.getY());
			mPivots[0] = mCustomPivot;
			mPivots[1] = mCustomPivot;
			mPivotBalance = 1.0f;
			mPivotChangeRate = 1.0f;
			mLinked = false;
		}
	}
	
	public void shake(long timeMs)
	{
		mShaking = true;
		mShakingTimer.reset();
	}
	
	public void zoomIn(float rx, float ry, float tx, float ty, float speed)
	{
		// The base is captured before mZoomValue is reset, while it still holds the old progress.
		// A zoom started mid-way therefore continues from the visible state instead of jumping.
		calculateZoomRatio(mZoomRatioBase);
		calculateZoomOffset(mZoomOffsetBase);
		mZoomRatioTarget.set(rx, ry);
		mZoomOffsetTarget.set(tx, ty);
		mZoomValue = 0.0f;
		mZoomSpeed = speed;
		mZooming = true;
		mZoomTimer.reset();
	}

	public void zoomIn(UlVector2 r, UlVector2 t, float speed)
	{
		zoomIn(r.getX(), r.getY(), t.getX(), t.getY(), speed);
	}
	
	public void zoomOut(float speed)
	{
		zoomIn(1.0f, 1.0f, 0.0f, 0.0f, speed);
	}
	
	private UlVector2 calculateZoomRatio(UlVector2 out)
	{
		UlMath math = UlContext.GRAPHICS.getMath();
		return math.lerp(out, mZoomRatioBase, mZoomRatioTarget, mZoomValue);
	}

	private UlVector2 calculateZoomOffset(UlVector2 out)
	{
		UlMath math = UlContext.GRAPHICS.getMath();
		return math.lerp(out, mZoomOffsetBase, mZoomOffsetTarget, mZoomValue);
	}
	
	private UlVector2 smooth(UlVector2 out, UlVector2 source, UlVector2 target, UlVector2 scape, float factor, final float dt)
	{
		return out.set	(	smooth(source.getX(), target.getX(), scape.getX(), factor, dt),
							smooth(source.getY(), target.getY(), scape.getY(), factor, dt)
						);
	}

	private float smooth(float source, float target, float scape, float factor, final float dt)
	{
		UlMath math = UlContext.PHYSICS.getMath();
		float secondTarget = UlMath.lerp(source, target, UlMath.abs(target-source) * factor * dt);
		float scapeValue = secondTarget; 
		// keep the result within "scape" distance of the target
		if (secondTarget < target)
		{
			if (target-secondTarget > scape)
				scapeValue = target-scape;
		}
		else
		{
			if (secondTarget-target > scape)
				scapeValue = target+scape;
		}
		return scapeValue;
	}
	
	private UlVector2 offset(UlVector2 out, UlVector2 source, UlRect viewport)
	{
		float pyMinPos = -8.0f;
		float pyMaxPos = 8.0f;
		float mx = (viewport.getHeight()-1.72f) / 16.0f;
		float my = (viewport.getHeight()-3.2f) / 16.0f;
		float xy = viewport.getWidth()*mScreenRatio * 0.25f;
		float xf = source.getX();
		float yf = source.getY();
		return out.set	(
				xf+xy,
				UlMath.clamp(yf-my*yf, pyMinPos-mx*pyMinPos, pyMaxPos-mx*pyMaxPos)
		);
	}
	
	private void updateViewport(float dt)
	{
		mPhyViewport.set(4.8f, 4.8f);
		mViewportObject.setPosition(mPhyViewport.getWidth(), mPhyViewport.getHeight(), 0.0f);
	}
	
	private void resetCustomPosition()
	{
		mCustomPivot.target.set(0.0f, -4.8f);
		mCustomPivot.current.assign(mCustomPivot.target);
	}
	
	private void resetVehiclePosition()
	{
		if (mParent != null)
			mVehiclePivot.target.assign(mParent.getPosition(UlContext.GRAPHICS));
		else
			mVehiclePivot.target.set(0, 0);
		mVehiclePivot.current.assign(mVehiclePivot.target);
	}
	
	private void updateCustomPosition(float dt)
	{
		// A scape of 8 lets the custom pivot lag at most 8 units per axis; current is updated in
		// place.
		smooth(mCustomPivot.current, mCustomPivot.current, mCustomPivot.target, mPv2.set(8.0f, 8.0f), 0.2f, dt);
		mCustomPivot.position.assign(mCustomPivot.current);
	}
	
	private void updateVehiclePosition(float dt)
	{
		if (mParent != null)
		{
			mVehiclePivot.target.assign(mParent.getPosition(UlContext.PHYSICS));
			// Scape (0, 0.64): x snaps to the parent's x every step, while y lags by at most 0.64.
			smooth(mVehiclePivot.current, mVehiclePivot.current, mVehiclePivot.target, mPv2.set(0.0f, 0.64f), 2.0f, dt);
			offset(mVehiclePivot.position, mVehiclePivot.current, mPhyViewport);
		}
		else
		{
			mVehiclePivot.target.setZero();
			mVehiclePivot.current.setZero();
			mVehiclePivot.position.setZero();
		}
	}
	
	private void updatePivot(final float dt)
	{
		UlMath math = UlContext.PHYSICS.getMath();
		if 	(mPivots[0] != null && mPivots[1] != null)
		{
			// For example, balance 0.3 at rate 1 with dt 0.016 becomes 0.316.
			mPivotBalance = UlMath.max(0, UlMath.min(mPivotBalance + mPivotChangeRate*dt, 1.0f));
			math.lerp(mPhyPosition, mPivots[0].position, mPivots[1].position, mPivotBalance);
		}
		else
		{
			if (mPivots[0] != null)
			{
				mPhyPosition.assign(mPivots[0].position);
			}
			else if (mPivots[1] != null)
			{
				mPhyPosition.assign(mPivots[1].position);
			}
			else
			{
				mPhyPosition.setZero();
			}
		}
		// Published through the position body so that update can read it in the graphics context.
		mPositionObject.setPosition(mPhyPosition.getX(), mPhyPosition.getY(), 0.0f);
	}
	
	public static UlVector2 startingPosition(UlVector2 out, UlActivity activity)
	{
		if (out != null && activity != null) 
			out.set(0.0f-activity.getViewport().getAspectRatio()*4.8f*0.5f, -4.8f);
		return out;
	}
	
	public static UlVector2 defaultPosition(UlVector2 out)
	{
		if (out != null) 
			out.set(0, -4.8f);
		return out;
	}
		
	public static UlRect defaultViewport(UlRect out, UlActivity activity)
	{
		if (out != null && activity != null) 
			out.set(activity.getViewport().getAspectRatio()*4.8f, 4.8f);
		return out;		
	}

	public static UlRect maxViewport(UlRect out, UlActivity activity)
	{
		if (out != null && activity != null) 
			out.set(activity.getViewport().getAspectRatio()*4.8f, 4.8f);
		return out;
	}

	/**
	 * current is the eased point, target is the goal, and position is the value the blend reads;
	 * for the vehicle pivot it is offset.
	 */
	private class Pivot
	{
		public UlVector2	current = new UlVector2();
		public UlVector2	target = new UlVector2();
		public UlVector2	position = new UlVector2();
	}
}
