package it.calleto.physics;

import it.calleto.animation.UlPath;
import it.calleto.base.UlContext;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector3;

/**
 * Camera driven by three rails:
 * <br>rail describe movement of camera (eye position, vEye)
 * <br>top rail describe movement of up of camera (vUp)
 * <br>at rail describe movement of at of camera (vAt)
 * 
 */
public class UlCameraRail extends UlPathFollower
{

	/**
	 * Crea l'oggetto
	 * @param context
	 * @param rail
	 * @param top
	 * @param height
	 * @param at
	 */
	public UlCameraRail(UlContext context, UlPath rail, UlPath top, float height, UlPath at)
	{
		super( context );
		mHeight = height;
		mRail = rail;
		mTop = top;
		mAt = at;
	}
	
	/**
	 * Sposta la camera sui rail
	 * @param t
	 */
	public void move(float t)
	{				
		// All three paths are sampled at the same parameter t.
		mRail.getPosition(mvRail, null, t);
		mTop.getPosition(mvTop, null, t);
		mAt.getPosition(mvAt, null, t);
		
		// Up is the normalized direction from the rail point to the top point.
		mMath.normalize( mvUp, mMath.subtract( mvUp, mvTop, mvRail ) );
		// Eye is raised by mHeight along up. With rail (0,0,0), top (0,2,0) and height 3, up is
		// (0,1,0) and eye is (0,3,0).
		mMath.add( mvEye, mvRail, mMath.multiply( mvEye, mHeight, mvUp ) );
		
		// The camera looks from the eye toward the at point.
		setTransform( mm.setLookAt(mvEye, mvAt, mvUp) );		
	}

	private float mHeight = 0;
	private UlPath mRail = null, mTop = null, mAt = null;
	
	private UlVector3 mvRail = new UlVector3(), mvTop = new UlVector3(), mvAt = new UlVector3();
	private UlVector3 mvEye = new UlVector3(), mvUp = new UlVector3();

	
	private UlMatrix4x4 mm = new UlMatrix4x4();
}
