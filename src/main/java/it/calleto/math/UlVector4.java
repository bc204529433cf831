/*
 * Holds a four-component float vector in one array that Android's Matrix routines read and write
 * directly. Setters and transforms change this instance, and the chaining ones return it, so calls
 * can be strung together.
 */
package it.calleto.math;

import android.opengl.Matrix;

public class UlVector4
{

	public UlVector4()
	{
		mV[0] = 0;
		mV[1] = 0;
		mV[2] = 0;
		mV[3] = 0;
	}

	public UlVector4(float x, float y, float z, float w)
	{
		mV[0] = x;
		mV[1] = y;
		mV[2] = z;
		mV[3] = w;
	}
	
	public UlVector4(UlVector4 v)
	{
		System.arraycopy(v.toArray(), 0, mV, 0, 4);
	}
	
	public UlVector4(float[] v)
	{
		// Copies the first four elements, so the array must hold at least four; any extra elements
		// are ignored.
		System.arraycopy(v, 0, mV, 0, 4);
	}

	public UlVector4 transform(UlMatrix4x4 m)
	{		
		// The input is a clone because multiplyMV gives undefined results when the result and
		// input arrays overlap.
		Matrix.multiplyMV(mV, 0, m.toArray(), 0, mV.clone(), 0);
		return this;
	}

	public UlVector4 transform(UlMatrix4x4 m, UlVector4 v)
	{				
		// For an in-place product, use transform(m), which copies the input first.
		Matrix.multiplyMV(mV, 0, m.toArray(), 0, v.toArray(), 0);
		return this;
	}

	public float getX()
	{
		return mV[0];
	}

	public float getY()
	{
		return mV[1];
	}
	
	public float getZ()
	{
		return mV[2];
	}
	
	public float getW()
	{
		return mV[3];
	}
	
	public void setX(float x)
	{
		mV[0] = x;
	}

	public void setY(float y)
	{
		mV[1] = y;
	}

	public void setZ(float z)
	{
		mV[2] = z;
	}

	public void setW(float w)
	{
		mV[3] = w;
	}

	public UlVector4 setZero()
	{
		mV[0] = 0;
		mV[1] = 0;
		mV[2] = 0;
		mV[3] = 0;
		return this;
	}

	/**
	 * Sets w to 1, so the vector is the origin as a homogeneous point.
	 */
	public UlVector4 setIdentity()
	{
		mV[0] = 0;
		mV[1] = 0;
		mV[2] = 0;
		mV[3] = 1;
		return this;
	}

	public UlVector4 set(float x, float y, float z, float w)
	{
		mV[0] = x;
		mV[1] = y;
		mV[2] = z;
		mV[3] = w;
		return this;
	}

	/**
	 * Copies x, y and z, then sets w to 1 to make a homogeneous point.
	 */
	public void fromVector3(UlVector3 v3)
	{
		System.arraycopy(v3.toArray(), 0, mV, 0, 3);
		mV[3] = 1;
	}
	
	public void assign(UlVector4 v)
	{
		System.arraycopy(v.toArray(), 0, mV, 0, 4);
	}

	/**
	 * Returns the backing array itself, so writes to it change this vector.
	 */
	public float[] toArray()
	{
		return mV;
	}

	float mV[] = new float[4];

}
