package it.calleto.math;

/**
 * 3D vector.
 */
@SuppressWarnings("ManualArrayCopy")
public class UlVector3 {
	/**
	 * UlMatrix4x4.setTranslate reads this array directly, and toArray returns it itself, so writes
	 * through either one change the vector.
	 */
	float[] mV;

	/**
	 * Default constructor. Creates a "zero" vector.
	 */
	public UlVector3() {
		mV = new float[3];
		mV[0] = 0.0f;
		mV[1] = 0.0f;
		mV[2] = 0.0f;
	}

	/**
	 * Construct a vector, with specified coordinates.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @param z Z coordinate.
	 */
	public UlVector3(float x, float y, float z) {
		mV = new float[3];
		mV[0] = x;
		mV[1] = y;
		mV[2] = z;
	}

	/**
	 * Copy constructor, another vector is given as argument.
	 * @param vector Vector to copy.
	 */
	public UlVector3(UlVector3 vector) {
		mV = new float[3];
		System.arraycopy(vector.toArray(), 0, this.mV, 0, 3);
	}

	/**
	 * Construct a vector, with specified coordinates.
	 * @param v Coordinates given in 1D float array.
	 */
	public UlVector3(float[] v) {
		mV = new float[3];
		// Copies the first three values. A shorter array throws IndexOutOfBoundsException, and
		// extra values are ignored.
		System.arraycopy(v, 0, this.mV, 0, 3);
	}

	public float getX() {
		return this.mV[0];
	}

	public float getY() {
		return this.mV[1];
	}

	public float getZ() {
		return this.mV[2];
	}

	public void setX(float x) {
		this.mV[0] = x;
	}

	public void setY(float y) {
		this.mV[1] = y;
	}

	public void setZ(float z) {
		this.mV[2] = z;
	}

	public UlVector3 set(float x, float y, float z) {
		this.mV[0] = x;
		this.mV[1] = y;
		this.mV[2] = z;
		return this;
	}

	/**
	 * Set a "zero" vector.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlVector3 setZero() {
		mV[0] = 0.0f;
		mV[1] = 0.0f;
		mV[2] = 0.0f;
		return this;
	}

	/**
	 * Invert a vector in place.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlVector3 invert() {
		this.mV[0] = -this.mV[0];
		this.mV[1] = -this.mV[1];
		this.mV[2] = -this.mV[2];
		return this;
	}

	/**
	 * Normalize a vector in place.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlVector3 normalize() {
		// A zero-length vector divides by zero and gives NaN components.
		float length = this.getLength();

		this.mV[0] /= length;
		this.mV[1] /= length;
		this.mV[2] /= length;
		return this;
	}

	/**
	 * Take the absolute value of a vector, in place.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlVector3 abs() {
		// -0.0f is not less than 0, so it stays -0.0f.
		if (this.mV[0] < 0) {
			this.mV[0] = -this.mV[0];
		}

		if (this.mV[1] < 0) {
			this.mV[1] = -this.mV[1];
		}

		if (this.mV[2] < 0) {
			this.mV[2] = -this.mV[2];
		}

		return this;
	}

	public float getLength() {
		// For (2, 3, 6) the length is 7.
		return (float) Math.sqrt(this.mV[0] * this.mV[0] + this.mV[1] * this.mV[1] + this.mV[2] * this.mV[2]);
	}

	/**
	 * Assign values of another vector to this vector.
	 * @param vector Source vector.
	 */
	public void assign(UlVector3 vector) {
		System.arraycopy(vector.toArray(), 0, this.mV, 0, 3);
	}

	public float[] toArray() {
		return this.mV;
	}
}
