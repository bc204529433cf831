package it.calleto.math;

/**
 * A 3x3 matrix, with applied math operations. Uses OpenGL ES convention (column major).
 */
@SuppressWarnings("unused")
public class UlMatrix3x3 {
	/**
	 * Column-major storage: element (row x, column y) is at index y * 3 + x. toArray returns this
	 * array itself.
	 */
	float[] mM;

	/**
	 * Construct a matrix, with identity state.
	 */
	public UlMatrix3x3() {
		this.mM = new float[9];
		this.mM[0] = 1.0f;
		this.mM[1] = 0.0f;
		this.mM[2] = 0.0f;
		this.mM[3] = 0.0f;
		this.mM[4] = 1.0f;
		this.mM[5] = 0.0f;
		this.mM[6] = 0.0f;
		this.mM[7] = 0.0f;
		this.mM[8] = 1.0f;
	}

	/**
	 * Copy constructor. Copies a matrix.
	 *
	 * @param mat Matrix to copy.
	 */
	public UlMatrix3x3(UlMatrix3x3 mat) {
		this.mM = new float[9];
		System.arraycopy(mat.toArray(), 0, this.mM, 0, 9);
	}

	/**
	 * Construct a matrix using given values.
	 *
	 * @param m Float array with 9 elements, used to fill the matrix.
	 */
	public UlMatrix3x3(float[] m) {
		this.mM = new float[9];
		// Copies exactly 9 values. A shorter array throws IndexOutOfBoundsException, and extra
		// values are ignored.
		System.arraycopy(m, 0, this.mM, 0, 9);
	}

	/**
	 * Set matrix to identity.
	 *
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix3x3 setIdentity() {
		this.mM[0] = 1.0f;
		this.mM[1] = 0.0f;
		this.mM[2] = 0.0f;
		this.mM[3] = 0.0f;
		this.mM[4] = 1.0f;
		this.mM[5] = 0.0f;
		this.mM[6] = 0.0f;
		this.mM[7] = 0.0f;
		this.mM[8] = 1.0f;
		return this;
	}

	/**
	 * Indices are zero-based, 0 to 2. x selects the row and y the column.
	 */
	public float getElement(int x, int y) {
		return this.mM[y * 3 + x];
	}

	public void setElement(int x, int y, float value) {
		this.mM[y * 3 + x] = value;
	}

	public void assign(UlMatrix3x3 other) {
		System.arraycopy(other.toArray(), 0, this.mM, 0, 9);
	}

	public float[] toArray() {
		return this.mM;
	}
}
