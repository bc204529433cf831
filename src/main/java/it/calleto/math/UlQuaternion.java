package it.calleto.math;

/**
 * Quaternion. Default constructor gives identity quaternion.
 * Angles are in radians.
 */
@SuppressWarnings("unused")
public class UlQuaternion {
	/**
	 * Stored as i, j, k, real at indices 0 to 3. Constructors that take the real part first write
	 * it last, and getW returns the real part.
	 */
	float[] mQ;

	/**
	 * Default constructor. Creates identity quaternion.
	 */
	public UlQuaternion() {
		this.mQ = new float[4];
		this.mQ[3] = 1.0f;
		this.mQ[0] = 0.0f;
		this.mQ[1] = 0.0f;
		this.mQ[2] = 0.0f;
	}

	/**
	 * Construct quaternion from values.
	 * @param real Real part of quaternion.
	 * @param i i component for quaternion.
	 * @param j j component for quaternion.
	 * @param k k component for quaternion.
	 */

	public UlQuaternion(float real, float i, float j, float k) {
		this.mQ = new float[4];
		this.mQ[3] = real;
		this.mQ[0] = i;
		this.mQ[1] = j;
		this.mQ[2] = k;
	}

	/**
	 * Construct quaternion from angle and axis.
	 * @param angle Angle (in radians) for quaternion.
	 * @param axis Vector used as axis of rotation.
	 */

	public UlQuaternion(float angle, UlVector3 axis) {
		this.mQ = new float[4];

		float[] v = axis.toArray();

		// Not normalized here, unlike setRotate, so the axis must be unit length to get a unit
		// quaternion. Angle π about (0, 0, 1) gives roughly (0, 0, 1, 0).
		double a = angle * 0.5f;
		float sa = (float) Math.sin(a);
		float ca = (float) Math.cos(a);

		this.mQ[3] = ca;
		this.mQ[0] = v[0] * sa;
		this.mQ[1] = v[1] * sa;
		this.mQ[2] = v[2] * sa;
	}

	/**
	 * Set quaternion from values.
	 * @param real Real part of quaternion.
	 * @param i i component for quaternion.
	 * @param j j component for quaternion.
	 * @param k k component for quaternion.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion set(float real, float i, float j, float k) {
		this.mQ[3] = real;
		this.mQ[0] = i;
		this.mQ[1] = j;
		this.mQ[2] = k;

		return this;
	}

	/**
	 * Set zero quaternion.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion setZero() {
		this.mQ[3] = 0.0f;
		this.mQ[0] = 0.0f;
		this.mQ[1] = 0.0f;
		this.mQ[2] = 0.0f;

		return this;
	}

	/**
	 * Set identity quaternion.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion setIdentity() {
		this.mQ[3] = 1.0f;
		this.mQ[0] = 0.0f;
		this.mQ[1] = 0.0f;
		this.mQ[2] = 0.0f;

		return this;
	}

	/**
	 * Set rotate quaternion for given angle (in radians) and axis.
	 * @param angle Angle (in radians) for rotation.
	 * @param ax X rotation axis for quaternion rotate.
	 * @param ay Y rotation axis for quaternion rotate.
	 * @param az Z rotation axis for quaternion rotate.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlQuaternion setRotate(float angle, float ax, float ay, float az) {
		float a = angle * 0.5f;

		// Same half angle as a, computed in double.
		float sa = (float) Math.sin(angle / 2.0);
		float ca = (float) Math.cos(a);

		this.mQ[3] = ca;
		this.mQ[0] = ax * sa;
		this.mQ[1] = ay * sa;
		this.mQ[2] = az * sa;

		// The result always has unit length. The axis should still be unit length for the encoded
		// angle to equal the argument.
		return this.normalize();
	}

	/**
	 * Set rotate quaternion for given angle (in radians) and axis.
	 * @param angle Angle (in radians) for rotation.
	 * @param axis Vector for rotation axis.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion setRotate(float angle, UlVector3 axis) {
		float[] v = axis.toArray();
		return this.setRotate(
			angle,
			v[0],
			v[1],
			v[2]
		);
	}

	/**
	 * Set rotate quaternion for given angle (in radians) and X axis.
	 * @param angle Angle (in radians) for rotation.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion setRotateX(float angle) {
		return this.setRotate(angle, 1.0f, 0.0f, 0.0f);
	}

	/**
	 * Set rotate quaternion for given angle (in radians) and Y axis.
	 * @param angle Angle (in radians) for rotation.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion setRotateY(float angle) {
		return this.setRotate(angle, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * Set rotate quaternion for given angle (in radians) and Z axis.
	 * @param angle Angle (in radians) for rotation.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion setRotateZ(float angle) {
		return this.setRotate(angle, 0.0f, 0.0f, 1.0f);
	}

	/**
	 * Invert quaternion in place.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion invert() {
		// The inverse is the conjugate divided by the squared norm. For (0, 0, 0, 2) the norm is 4
		// and the real part becomes 0.5. A zero quaternion gives infinite or NaN components.
		float n = 1.0f / this.getNorm();

		this.mQ[3] *= n;
		this.mQ[0] = -this.mQ[0] * n;
		this.mQ[1] = -this.mQ[1] * n;
		this.mQ[2] = -this.mQ[2] * n;

		return this;
	}

	/**
	 * Invert from given quaternion.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion invert(UlQuaternion q) {
		float[] a = q.toArray();

		// Each component is read before it is written, so q may be this.
		float n = 1.0f / q.getNorm();

		this.mQ[3] = a[3] * n;
		this.mQ[0] = -a[0] * n;
		this.mQ[1] = -a[1] * n;
		this.mQ[2] = -a[2] * n;

		return this;
	}

	/**
	 * Set quaternion to conjugate of given quaternion.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion conjugate(UlQuaternion q) {
		float[] a = q.toArray();

		this.mQ[3] = a[3];
		this.mQ[0] = -a[0];
		this.mQ[1] = -a[1];
		this.mQ[2] = -a[2];

		return this;
	}

	/**
	 * Conjugate quaternion in place.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion conjugate() {
		// For a unit quaternion this equals invert, without the division.
		this.mQ[3] = this.mQ[3];
		this.mQ[0] = -this.mQ[0];
		this.mQ[1] = -this.mQ[1];
		this.mQ[2] = -this.mQ[2];

		return this;
	}

	/**
	 * Normalize quaternion in-place.
	 * @return The reference to the destination vector, after the set.
	 */
	public UlQuaternion normalize() {
		float l = this.getLength();

		// A zero-length quaternion becomes identity instead of dividing by zero.
		if (l == 0.0f) {
			this.mQ[0] = 0.0f;
			this.mQ[1] = 0.0f;
			this.mQ[2] = 0.0f;
			this.mQ[3] = 1.0f;
		}
		else {
			l = 1.0f / l;

			this.mQ[0] *= l;
			this.mQ[1] *= l;
			this.mQ[2] *= l;
			this.mQ[3] *= l;
		}

		return this;
	}

	/**
	 * Set quaternion from sum of given quaternions.
	 * @param a First addend.
	 * @param b Second addend.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion add(UlQuaternion a, UlQuaternion b) {
		float[] v1 = a.toArray();
		float[] v2 = b.toArray();

		this.mQ[0] = v1[0] + v2[0];
		this.mQ[1] = v1[1] + v2[1];
		this.mQ[2] = v1[2] + v2[2];
		this.mQ[3] = v1[3] + v2[3];

		return this;
	}

	/**
	 * Set quaternion from first difference of given quaternions.
	 * @param a Minuend.
	 * @param b Subtrahend.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion subtract(UlQuaternion a, UlQuaternion b) {
		float[] v1 = a.toArray();
		float[] v2 = b.toArray();

		this.mQ[0] = v1[0] - v2[0];
		this.mQ[1] = v1[1] - v2[1];
		this.mQ[2] = v1[2] - v2[2];
		this.mQ[3] = v1[3] - v2[3];

		return this;
	}

	/**
	 * Set quaternion from multiplication by a real factor.
	 * @param q Quaternion to multiply.
	 * @param f Factor for multiplication.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion multiply(UlQuaternion q, float f) {
		float[] a = q.toArray();

		this.mQ[0] = a[0] * f;
		this.mQ[1] = a[1] * f;
		this.mQ[2] = a[2] * f;
		this.mQ[3] = a[3] * f;

		return this;
	}

	/**
	 * Set quaternion from division by a real factor.
	 * @param q Quaternion to divide.
	 * @param f Factor for division.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion divide(UlQuaternion q, float f) {
		float[] a = q.toArray();
		f = 1.0f / f;

		this.mQ[0] = a[0] * f;
		this.mQ[1] = a[1] * f;
		this.mQ[2] = a[2] * f;
		this.mQ[3] = a[3] * f;

		return this;
	}

	/**
	 * Set quaternion from product of given quaternions.
	 * @param a First factor.
	 * @param b Second factor.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion multiply(UlQuaternion a, UlQuaternion b) {
		float[] v1 = a.toArray();
		float[] v2 = b.toArray();

		// Hamilton product a times b, and the order matters. All four results go to locals before
		// writing, so this may be a or b.
		float r = v1[3] * v2[3] -
			v1[0] * v2[0] -
			v1[1] * v2[1] -
			v1[2] * v2[2];

		float i = v1[3] * v2[0] +
			v1[0] * v2[3] +
			v1[1] * v2[2] -
			v1[2] * v2[1];

		float j = v1[3] * v2[1] -
			v1[0] * v2[2] +
			v1[1] * v2[3] +
			v1[2] * v2[0];

		float k = v1[3] * v2[2] +
			v1[0] * v2[1] -
			v1[1] * v2[0] +
			v1[2] * v2[3];

		this.mQ[3] = r;
		this.mQ[0] = i;
		this.mQ[1] = j;
		this.mQ[2] = k;

		return this;
	}

	/**
	 * Set quaternion from spherical interpolation of given quaternions.
	 * @param a First factor.
	 * @param b Second factor.
	 * @param t Interpolation time base factor. When 0 first term is used, when 1 second term is used.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion slerp(UlQuaternion a, UlQuaternion b, float t) {
		float sign;

		float[] v1 = a.toArray();
		float[] v2 = b.toArray();

		// t is clamped to 0..1.
		if (t < 0.0f) {
			t = 0.0f;
		}
		if (t > 1.0f) {
			t = 1.0f;
		}

		float cosOmega = v1[0] * v2[0] +
			v1[1] * v2[1] +
			v1[2] * v2[2] +
			v1[3] * v2[3];

		// q and -q are the same rotation. Flipping b when the dot product is negative takes the
		// shorter arc.
		if (cosOmega < 0.0f) {
			sign = -1.0f;
			cosOmega = -cosOmega;
		}
		else {
			sign = 1.0f;
		}

		// Working on copies leaves a and b untouched when multiplying in place, and lets this be a
		// or b.
		UlQuaternion qa = new UlQuaternion(v1[3], v1[0], v1[1], v1[2]);
		UlQuaternion qb = new UlQuaternion(v2[3], v2[0], v2[1], v2[2]);

		// Nearly equal inputs make sinOmega close to zero, so plain linear interpolation is used.
		// That result is not renormalized.
		if ((1.0f - cosOmega) < 1e-5f) {
			return (this.add(qa.multiply(qa, 1.0f - t), qb.multiply(qb, t * sign)));
		}
		else {
			float omega = (float) Math.acos(cosOmega);
			float sinOmega = (float) Math.sin(omega);
			// For omega π/2 and t 0.5, s0 and s1 are both about 0.7071.
			float s0 = ((float) Math.sin((1.0f - t) * omega)) / sinOmega;
			float s1 = ((float) Math.sin(t * omega)) / sinOmega;

			return this.add(qa.multiply(qa, s0), qb.multiply(qb, s1 * sign));
		}
	}

	/**
	 * Set quaternion from rotation matrix.
	 * @param m Rotation matrix from which set the quaternion.
	 * @return The reference to the destination vector, after the set.
	 */

	public UlQuaternion fromMatrix(UlMatrix4x4 m) {
		float s;

		float[] a = m.toArray();

		// Only the upper-left 3x3 is read and the translation is ignored. Picking the branch with
		// the largest diagonal keeps s away from zero. The identity matrix has trace 3, giving s =
		// 4 and (0, 0, 0, 1).
		float t = a[0] + a[5] + a[10];

		if (t > 0.0f) {
			s = (float) (Math.sqrt(t + 1.0f) * 2.0f);

			this.mQ[3] = 0.25f * s;
			// Column-major: a[6] is row 3 column 2, and a[9] is row 2 column 3.
			this.mQ[0] = (a[6] - a[9]) / s;
			this.mQ[1] = (a[8] - a[2]) / s;
			this.mQ[2] = (a[1] - a[4]) / s;
		}
		else if (a[0] > a[5] & a[0] > a[10]) {
			s = (float) (Math.sqrt(1.0f + a[0] - a[5] - a[10]) * 2.0f);

			this.mQ[3] = (a[6] - a[9]) / s;
			this.mQ[0] = 0.25f * s;
			this.mQ[1] = (a[4] + a[1]) / s;
			this.mQ[2] = (a[8] + a[2]) / s;
		}
		else if (a[5] > a[10]) {
			s = (float) (Math.sqrt(1.0f + a[5] - a[0] - a[10]) * 2.0f);

			this.mQ[3] = (a[8] - a[2]) / s;
			this.mQ[0] = (a[4] + a[1]) / s;
			this.mQ[1] = 0.25f * s;
			this.mQ[2] = (a[9] + a[6]) / s;
		}
		else {
			s = (float) (Math.sqrt(1.0f + a[10] - a[0] - a[5]) * 2.0f);

			this.mQ[3] = (a[1] - a[4]) / s;
			this.mQ[0] = (a[8] + a[2]) / s;
			this.mQ[1] = (a[9] + a[6]) / s;
			this.mQ[2] = 0.25f * s;
		}
		return this;
	}

	public float getX() {
		return this.mQ[0];
	}

	public float getY() {
		return this.mQ[1];
	}

	public float getZ() {
		return this.mQ[2];
	}

	public float getW() {
		return this.mQ[3];
	}

	public void assign(UlQuaternion other) {
		System.arraycopy(other.toArray(), 0, this.mQ, 0, 4);
	}

	/**
	 * Returns the backing array, not a copy, so writes through it change this quaternion.
	 */
	public float[] toArray() {
		return this.mQ;
	}

	public float getLength() {
		return (float) Math.sqrt(
			this.mQ[0] * this.mQ[0] +
				this.mQ[1] * this.mQ[1] +
				this.mQ[2] * this.mQ[2] +
				this.mQ[3] * this.mQ[3]
		);
	}

	/**
	 * Squared length with no square root. invert relies on this.
	 */
	public float getNorm() {
		return (
			this.mQ[0] * this.mQ[0] +
			this.mQ[1] * this.mQ[1] +
			this.mQ[2] * this.mQ[2] +
			this.mQ[3] * this.mQ[3]
		);
	}
}
