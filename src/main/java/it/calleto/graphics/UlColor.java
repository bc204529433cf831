/*
 * Holds an RGBA color as four floats in r, g, b, a order; the packed-int constructor maps each
 * byte to 0..1.
 */
package it.calleto.graphics;

public class UlColor
{
	private float[] mC = new float[4];

	public UlColor()
	{
		this(0.0f, 0.0f, 0.0f, 1.0f);
	}

	// packed as 0xAARRGGBB
	public UlColor(int color)
	{
		// For 0x80FF0000: red 255/255 = 1, green and blue 0, alpha 128/255 ≈ 0.502.
		this(((color >> 16) & 0xFF) / 255.0f, ((color >> 8) & 0xFF) / 255.0f, (color & 0xFF) / 255.0f, ((color >>> 24) & 0xFF) / 255.0f);
	}

	public UlColor(float r, float g, float b)
	{
		this(r, g, b, 1.0f);
	}

	public UlColor(float r, float g, float b, float a)
	{
		set(r, g, b, a);
	}

	public UlColor assign(UlColor color)
	{
		System.arraycopy(color.mC, 0, mC, 0, 4);
		return this;
	}

	public UlColor set(float r, float g, float b, float a)
	{
		mC[0] = r;
		mC[1] = g;
		mC[2] = b;
		mC[3] = a;
		return this;
	}

	public float[] toArray()
	{
		// Returns the backing array itself, so writes to it change this color.
		return mC;
	}
}
