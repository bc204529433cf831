/*
 * A graphics-context object that keeps an orthographic projection and derives view-projection
 * matrices from its world transform. getViewProjectionMatrix inverts the world transform into the
 * scratch matrix mView and multiplies the projection by it. The inverse variant builds that
 * product in dest and then inverts it into dest.
 */
package it.calleto.graphics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.math.UlMatrix4x4;

public class UlCamera extends UlObject
{
	private UlMatrix4x4 mProjection = new UlMatrix4x4();
	private UlMatrix4x4 mView = new UlMatrix4x4();

	public UlCamera()
	{
		this(null);
	}

	public UlCamera(UlObject parent)
	{
		super(UlContext.GRAPHICS, parent);
	}

	public void setOrtho(float left, float right, float bottom, float top, float near, float far)
	{
		mProjection.setOrtho(left, right, bottom, top, near, far);
	}

	/**
	 * Builds a box centred on the origin: as the camera test expects, width 8 and height 4 give
	 * left -4, right 4, bottom -2 and top 2.
	 */
	public void setOrtho(float width, float height, float near, float far)
	{
		mProjection.setOrtho(width, height, near, far);
	}

	// projection x inverse(world transform)
	public UlMatrix4x4 getViewProjectionMatrix(UlMatrix4x4 dest)
	{
		mMath.invert(mView, getTransform(mView, UlSpace.WORLD));
		return mMath.multiply(dest, mProjection, mView);
	}

	public UlMatrix4x4 getInverseViewProjectionMatrix(UlMatrix4x4 dest)
	{
		return mMath.invert(dest, getViewProjectionMatrix(dest));
	}
}
