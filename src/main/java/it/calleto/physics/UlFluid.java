/*
 * Holds a fluid's linear velocity, angular velocity and viscosity, with viscosity starting at
 * zero.
 */
package it.calleto.physics;

import it.calleto.math.UlVector3;

/**
 * Contiene informazioni su un fluido.
 */
public class UlFluid
{


	public UlVector3 getVelocity()
	{		
		return mVelocity;
	}

	public void setVelocity(UlVector3 mVelocity)
	{		
		// Setters copy the argument's values into the owned vector, while getters return that
		// vector itself, so edits through a getter's result change the fluid.
		this.mVelocity.assign( mVelocity );
	}

	public UlVector3 getAngularVelocity()
	{		
		return mAngularVelocity;
	}

	public void setAngularVelocity(UlVector3 mAngularVelocity)
	{		
		this.mAngularVelocity.assign( mAngularVelocity );
	}

	public float getViscosity()
	{		
		return mViscosity;
	}

	public void setViscosity(float mViscosity)
	{		
		this.mViscosity = mViscosity;
	}

	private UlVector3 mVelocity = new UlVector3(), mAngularVelocity = new UlVector3(); 
	
	private float mViscosity = 0;
}
