/*
 * Stores a box's width, height and depth, each starting at zero, and reports shape type 2.
 */
package it.calleto.physics;

public class UlBox implements UlShape
{
	public void setWidth(float width)
	{
		mWidth = width;
	}
	
	public float getWidth()
	{
		return mWidth;
	}
	
	public void setHeight(float height)
	{
		mHeight = height;
	}
	
	public float getHeight()
	{
		return mHeight;
	}
	
	public void setDepth(float depth)
	{
		mDepth = depth;
	}
	
	public float getDepth()
	{
		return mDepth;
	}

	/**
	 * The type code is fixed and does not depend on the dimensions.
	 */
	public int getType()
	{
		return 2;
	}
	
	/** Width of box */
	float mWidth = 0;
	
	/** Height of box */
	float mHeight = 0;
	
	/** Depth of box */
	float mDepth = 0;
	
}
