/*
 * Keeps world settings: a scale defaulting to 1, a fluid density defaulting to 0, and gravity
 * starting as (0, -9.81, 0).
 */
package it.calleto.physics;

import it.calleto.math.UlMath;
import it.calleto.math.UlVector3;

/**
 * Contiene i parametri dell'ambiente modellato dal motore (gravità, densità del fluido, scala)
 *
 */
public class UlEnvironment
{

	public float getFluidDensity()
	{		
		return mFluidDensity;
	}

	public void setFluidDensity(float mFluidDensity)
	{		
		this.mFluidDensity = mFluidDensity;
	}

	/**
	 * Returns the stored vector itself, so changing it changes gravity.
	 */
	public UlVector3 getGravity()
	{		
		return mGravity;
	}

	public void setGravity(float gravity, UlVector3 direction)
	{		
		// Normalizes direction into the scratch vector tv, then scales it by gravity, so (0, 2, 0)
		// with 9.81 gives (0, 9.81, 0).
		mMath.multiply(mGravity, gravity, mMath.normalize(tv, direction));
	}
	
	public void setScale(float s)
	{
		mScale = s;
	}
	
	public float getScale()
	{
		return mScale;
	}

	
	private UlMath mMath = new UlMath();
	
	private float mScale = 1;
	
	private float mFluidDensity = 0;
	
	private UlVector3 mGravity = new UlVector3(0, -9.81f, 0);
	
	private UlVector3 tv = new UlVector3();
}
