package it.calleto.math;

/**
 * 2D vector.
 */
@SuppressWarnings("ManualArrayCopy")
public class UlVector2 {
	/**
	 * toArray returns this array itself, so writes through it change the vector.
	 */
	float[] mV;

	/**
	 * Default constructor. Creates a "zero" vector.
	 */
	public UlVector2() {
		mV = new float[2];
		mV[0] = 0.0f;
		mV[1] = 0.0f;
	}

	/**
	 * Construct a vector, with specified coordinates.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 */
	public UlVector2(float x, float y) {
		mV = new float[2];
		mV[0] = x;
		mV[1] = y;
	}

	/**
	 * Copy constructor, another vector is given as argument.
	 * @param vector Vector to copy.
	 */
	public UlVector2(UlVector2 vector) {
		mV = new float[2];
		System.arraycopy(vector.toArray(), 0, this.mV, 0, 2);
	}

	/**
	 * Construct a vector, with specified coordinates.
	 * @param v Coordinates given in 1D float array.
	 */
	public UlVector2(float[] v) {
		mV = new float[2];
		// Copies the first two values. A shorter array throws IndexOutOfBoundsException, and extra
		// values are ignored.
		System.arraycopy(v, 0, this.mV, 0, 2);
	}

	public float getX() {
		return this.mV[0];
	}

	public float getY() {
		return this.mV[1];
	}

	public void setX(float x) {
		this.mV[0] = x;
	}

	public void setY(float y) {
		this.mV[1] = y;
	}

	public UlVector2 set(float x, float y) {
		this.mV[0] = x;
		this.mV[1] = y;
		return this;
	}

	/**
	 * Set a "zero" vector.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlVector2 setZero() {
		mV[0] = 0.0f;
		mV[1] = 0.0f;
		return this;
	}

	/**
	 * Invert a vector in place.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlVector2 invert() {
		this.mV[0] = -this.mV[0];
		this.mV[1] = -this.mV[1];
		return this;
	}

	/**
	 * Normalize a vector in place.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlVector2 normalize() {
		// A zero-length vector divides by zero and gives NaN components.
		float length = this.getLength();

		this.mV[0] /= length;
		this.mV[1] /= length;
		return this;
	}

	/**
	 * Take the absolute value of a vector, in place.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlVector2 abs() {
		// -0.0f is not less than 0, so it stays -0.0f.
		if (this.mV[0] < 0) {
			this.mV[0] = -this.mV[0];
		}

		if (this.mV[1] < 0) {
			this.mV[1] = -this.mV[1];
		}

		return this;
	}

	public float getLength() {
		// For (3, 4) the length is 5.
		return (float) Math.sqrt(this.mV[0] * this.mV[0] + this.mV[1] * this.mV[1]);
	}

	/**
	 * Assign values of another vector to this vector.
	 * @param vector Source vector.
	 */
	public void assign(UlVector2 vector) {
		System.arraycopy(vector.toArray(), 0, this.mV, 0, 2);
	}

	public float[] toArray() {
		return this.mV;
	}
}
