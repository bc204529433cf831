/*
 * Axis-aligned rectangle stored as four edge coordinates with y growing upward, since the
 * size-based constructor and set put bottom below top. Edges are independent floats with no order
 * enforced, so width and height can come out negative after the setters. add and scale move the
 * edges in place, and contains and intersect treat edges as inclusive.
 */
package it.calleto.graphics;

import it.calleto.math.UlVector2;

public class UlRect
{
	private float mLeft = 0.0f;
	private float mRight = 0.0f;
	private float mBottom = 0.0f;
	private float mTop = 0.0f;

	public UlRect()
	{
		this(0.0f, 0.0f, 0.0f, 0.0f);
	}

	public UlRect(UlRect rect)
	{
		this(rect.getLeft(), rect.getRight(), rect.getBottom(), rect.getTop());
	}

	public UlRect(float left, float right, float bottom, float top)
	{
		mLeft = left;
		mRight = right;
		mBottom = bottom;
		mTop = top;
	}

	public UlRect(float width, float height)
	{
		this(-width * 0.5f, width * 0.5f, -height * 0.5f, height * 0.5f);
	}

	public float getLeft()
	{
		return mLeft;
	}

	public void setLeft(float value)
	{
		mLeft = value;
	}

	public float getRight()
	{
		return mRight;
	}

	public void setRight(float value)
	{
		mRight = value;
	}

	public float getBottom()
	{
		return mBottom;
	}

	public void setBottom(float value)
	{
		mBottom = value;
	}

	public float getTop()
	{
		return mTop;
	}

	public void setTop(float value)
	{
		mTop = value;
	}

	public float getWidth()
	{
		return mRight - mLeft;
	}

	public float getHeight()
	{
		return mTop - mBottom;
	}

	/**
	 * Width over height; a zero height yields infinity or NaN rather than an exception.
	 */
	public float getAspectRatio()
	{
		return getWidth() / getHeight();
	}

	public UlRect set(float left, float right, float bottom, float top)
	{
		mLeft = left;
		mRight = right;
		mBottom = bottom;
		mTop = top;
		return this;
	}

	public UlRect set(float width, float height)
	{
		mLeft = -width * 0.5f;
		mRight = width * 0.5f;
		mBottom = -height * 0.5f;
		mTop = height * 0.5f;
		return this;
	}

	/**
	 * Unit square centered on the origin: edges at ±0.5, width and height 1.
	 */
	public UlRect setIdentity()
	{
		return set(1.0f, 1.0f);
	}

	/**
	 * Collapses all four edges onto the origin, giving zero width and height.
	 */
	public UlRect setZero()
	{
		return set(0.0f, 0.0f);
	}

	public void assign(UlRect rect)
	{
		set(rect.getLeft(), rect.getRight(), rect.getBottom(), rect.getTop());
	}

	public void add(float x, float y)
	{
		mLeft += x;
		mRight += x;
		mBottom += y;
		mTop += y;
	}

	public void add(UlVector2 value)
	{
		add(value.getX(), value.getY());
	}

	/**
	 * Scales about the origin, not the rectangle's center: left 1 and right 3 scaled by 2 become 2
	 * and 6.
	 */
	public void scale(float x, float y)
	{
		mLeft *= x;
		mRight *= x;
		mBottom *= y;
		mTop *= y;
	}

	public void scale(UlVector2 value)
	{
		scale(value.getX(), value.getY());
	}

	public boolean contains(float x, float y)
	{
		return (x >= mLeft) && (x <= mRight) && (y >= mBottom) && (y <= mTop);
	}

	public boolean contains(UlVector2 value)
	{
		return contains(value.getX(), value.getY());
	}

	/**
	 * Overlap test with inclusive edges, so rectangles that only share an edge count as
	 * intersecting.
	 */
	public boolean intersect(UlRect rect)
	{
		return (mLeft <= rect.mRight) && (rect.mLeft <= mRight)
				&& (mTop >= rect.mBottom) && (rect.mTop >= mBottom);
	}
}
