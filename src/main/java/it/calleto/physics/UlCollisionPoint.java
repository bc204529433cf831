package it.calleto.physics;

import it.calleto.math.UlVector3;

class UlCollisionPoint
{
	/**
	 * The two bodies involved in the contact.
	 */
	UlRigidBody mBody1 = null;
	
	UlRigidBody mBody2 = null;
	
	// punto di collisione nello spazio dell'oggetto 1
	UlVector3 mContactPoint1 = new UlVector3();
	
	// punto di collisione nello spazio dell'oggetto 2
	UlVector3 mContactPoint2 = new UlVector3();

	// normal to point
	UlVector3 mNormal = new UlVector3();

	// compenetration value
	float mCompenetration = 0;
	
	
	
	public UlCollisionPoint()
	{
		
	}
	
	public UlCollisionPoint(UlCollisionPoint cp)
	{
		assign( cp );
	}
	
	/**
	 * Bodies are shared by reference; the vectors are assigned into this point's own vectors.
	 */
	void assign(UlCollisionPoint cp)
	{
		mBody1 = cp.mBody1;
		mBody2 = cp.mBody2;
		mContactPoint1.assign( cp.mContactPoint1 );
		mContactPoint2.assign( cp.mContactPoint2 );
		mNormal.assign( cp.mNormal );
		mCompenetration = cp.mCompenetration;
	}
}
