/*
 * Sphere shape holding one size value, mRay, which the solver's distance tests read directly.
 */
package it.calleto.physics;

public class UlSphere implements UlShape
{
	float mRay = 0.0f;
	
	public float getRay()
	{
		return this.mRay;
	}

	public void setRay(float ray)
	{
		this.mRay = ray;
	}

	@Override
	public int getType()
	{
		return 1;
	}

}
