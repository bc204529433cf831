package it.calleto.math;

import android.opengl.Matrix;

/**
 * A 4x4 matrix, with applied math operations. Uses OpenGL ES convention (column major).
 * Angles are in radians.
 */
@SuppressWarnings("unused")
public class UlMatrix4x4 {
	/**
	 * Sixteen floats in column-major order, as android.opengl.Matrix expects. The translation is
	 * at indices 12 to 14.
	 */
	float[] mM;

	/**
	 * Construct a matrix, with identity state.
	 */
	public UlMatrix4x4() {
		this.mM = new float[16];
		Matrix.setIdentityM(this.mM, 0);
	}

	/**
	 * Copy constructor. Copies a matrix.
	 *
	 * @param mat Matrix to copy.
	 */
	public UlMatrix4x4(UlMatrix4x4 mat) {
		this.mM = new float[16];
		System.arraycopy(mat.toArray(), 0, this.mM, 0, 16);
	}

	/**
	 * Construct a matrix using given values.
	 *
	 * @param m Float array with 16 elements, used to fill the matrix.
	 */
	public UlMatrix4x4(float[] m) {
		this.mM = new float[16];
		System.arraycopy(m, 0, this.mM, 0, 16);
	}

	/**
	 * Set matrix to identity.
	 *
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setIdentity() {
		Matrix.setIdentityM(this.mM, 0);
		return this;
	}

	/**
	 * Set to a rotation about the X axis, with given angle. Angle is in radians.
	 *
	 * @param angle Rotation angle, in radians.
	 *
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setRotateX(float angle) {
		// Matrix.setRotateM takes degrees, so the radian angle is converted first. For example,
		// 1.5707964 becomes 90.
		Matrix.setRotateM(this.mM, 0, this.radiansToDegrees(angle), 1.0f, 0.0f, 0.0f);
		return this;
	}

	/**
	 * Set to a rotation about the Y axis, with given angle. Angle is in radians.
	 *
	 * @param angle Rotation angle, in radians.
	 *
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setRotateY(float angle) {
		Matrix.setRotateM(this.mM, 0, this.radiansToDegrees(angle), 0.0f, 1.0f, 0.0f);
		return this;
	}

	/**
	 * Set to a rotation about the Z axis, with given angle. Angle is in radians.
	 *
	 * @param angle Rotation angle, in radians.
	 *
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setRotateZ(float angle) {
		Matrix.setRotateM(this.mM, 0, this.radiansToDegrees(angle), 0.0f, 0.0f, 1.0f);
		return this;
	}

	/**
	 * Set to a translation, with given coordinates.
	 *
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @param z Z coordinate.
	 *
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setTranslate(float x, float y, float z) {
		Matrix.setIdentityM(this.mM, 0);

		// With identity loaded, writing column 4 directly gives a pure translation with no matrix
		// multiply.
		this.mM[12] = x;
		this.mM[13] = y;
		this.mM[14] = z;
		this.mM[15] = 1.0f;
		return this;
	}

	/**
	 * Set to a translation, with coordinates contained in given vector.
	 *
	 * @param t Vector containing translation coordinates.
	 *
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setTranslate(UlVector3 t) {
		Matrix.setIdentityM(this.mM, 0);

		// Reads the vector's backing array directly through package access.
		float[] v = t.mV;

		this.mM[12] = v[0];
		this.mM[13] = v[1];
		this.mM[14] = v[2];
		this.mM[15] = 1.0f;
		return this;
	}

	/**
	 * Set to a scale matrix, with given factors.
	 *
	 * @param x X factor.
	 * @param y Y factor.
	 * @param z Z factor.
	 *
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setScale(float x, float y, float z) {
		Matrix.setIdentityM(this.mM, 0);
		Matrix.scaleM(this.mM, 0, x, y, z);
		return this;
	}

	/**
	 * Set to a look-at matrix, placed at eye position, with Z axis pointing
	 * from target position to eye position.
	 * @param eyeX Position of point of view, world X coordinate.
	 * @param eyeY Position of point of view, world Y coordinate.
	 * @param eyeZ Position of point of view, world Z coordinate.
	 * @param centerX Position of target, world X coordinate.
	 * @param centerY Position of target, world Y coordinate.
	 * @param centerZ Position of target, world Z coordinate.
	 * @param upX Up vector, world X coordinate.
	 * @param upY Up vector, world Y coordinate.
	 * @param upZ Up vector, world Z coordinate.
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setLookAt(float eyeX, float eyeY, float eyeZ,
							   float centerX, float centerY, float centerZ,
							   float upX, float upY, float upZ) {
		// f points from target to eye. If eye equals center the length is zero and the components
		// become NaN.
		float fx = (eyeX - centerX);
		float fy = (eyeY - centerY);
		float fz = (eyeZ - centerZ);

		// Normalize f
		float rlf = 1.0f / (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
		fx *= rlf;
		fy *= rlf;
		fz *= rlf;

		// cross(up, f)
		float sx = upY * fz - upZ * fy;
		float sy = upZ * fx - upX * fz;
		float sz = upX * fy - upY * fx;

		// Normalize s
		float rls = 1.0f / (float) Math.sqrt(sx * sx + sy * sy + sz * sz);

		sx *= rls;
		sy *= rls;
		sz *= rls;

		// The columns hold s, the recomputed up, f and the eye position. This places the camera in
		// the world, so quickInvert on it yields the view matrix.
		this.mM[0] = sx;
		this.mM[1] = sy;
		this.mM[2] = sz;
		this.mM[3] = 0.0f;

		// cross(f, s)
		this.mM[4] = fy * sz - fz * sy;
		this.mM[5] = fz * sx - fx * sz;
		this.mM[6] = fx * sy - fy * sx;
		this.mM[7] = 0.0f;

		this.mM[8] = fx;
		this.mM[9] = fy;
		this.mM[10] = fz;
		this.mM[11] = 0.0f;

		this.mM[12] = eyeX;
		this.mM[13] = eyeY;
		this.mM[14] = eyeZ;
		this.mM[15] = 1.0f;

		return this;
	}

	/**
	 * Set to a look-at matrix, placed at eye position, with Z axis pointing
	 * from target position to eye position.
	 * @param eye Position of point of view, world coordinates.
	 * @param center Position of target, world coordinates.
	 * @param up Up vector.
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setLookAt(UlVector3 eye, UlVector3 center, UlVector3 up) {
		return this.setLookAt(
			eye.getX(),
			eye.getY(),
			eye.getZ(),
			center.getX(),
			center.getY(),
			center.getZ(),
			up.getX(),
			up.getY(),
			up.getZ()
		);
	}

	/**
	 * Set to an orthographic projection matrix.
	 * @param left Coordinate for the left vertical clipping pane.
	 * @param right Coordinate for the right vertical clipping pane.
	 * @param bottom Coordinate for the bottom vertical clipping pane.
	 * @param top Coordinate for the top vertical clipping pane.
	 * @param near Coordinate for the near depth clipping pane.
	 * @param far Coordinate for the far depth clipping pane.
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setOrtho(float left, float right, float bottom, float top, float near, float far) {
		Matrix.orthoM(this.mM, 0, left, right, bottom, top, near, far);
		return this;
	}

	/**
	 * Set to an orthographic projection matrix, centered at point of view.
	 * @param width Screen width (change with aspect ratio).
	 * @param height Screen height.
	 * @param near Coordinate for the near depth clipping pane.
	 * @param far Coordinate for the far depth clipping pane.
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setOrtho(float width, float height, float near, float far) {
		// The volume is centered, so width 800 gives left -400 and right 400.
		float w2 = width * 0.5f;
		float h2 = height * 0.5f;

		Matrix.orthoM(this.mM, 0, -w2, w2, -h2, h2, near, far);
		return this;
	}
	/**
	 * Set to a perspective frustum matrix.
	 * @param left Coordinate for the left vertical clipping pane.
	 * @param right Coordinate for the right vertical clipping pane.
	 * @param bottom Coordinate for the bottom vertical clipping pane.
	 * @param top Coordinate for the top vertical clipping pane.
	 * @param near Coordinate for the near depth clipping pane.
	 * @param far Coordinate for the far depth clipping pane.
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 setFrustum(float left, float right, float bottom, float top, float near, float far) {
		Matrix.frustumM(this.mM, 0, left, right, bottom, top, near, far);
		return this;
	}

	/**
	 * Set to a perspective projection matrix.
	 * @param fov Field of view. Angle in radians.
	 * @param aspect Aspect ratio.
	 * @param near Coordinate for the near clipping pane.
	 * @param far Coordinate for the far clipping pane.
	 * @return The reference to the destination matrix, after the set.
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	public UlMatrix4x4 setPerspective(float fov, float aspect, float near, float far) {
		// For fov π/2, tan(π/4) is 1, so cotan is 1, and with aspect 2 the X scale is 0.5. fov
		// must lie in (0, π).
		float cotan = 1.0f / (float) Math.tan(fov / 2.0f);

		this.mM[0] = cotan / aspect;
		this.mM[1] = 0.0f;
		this.mM[2] = 0.0f;
		this.mM[3] = 0.0f;

		this.mM[4] = 0.0f;
		this.mM[5] = cotan;
		this.mM[6] = 0.0f;
		this.mM[7] = 0.0f;

		this.mM[8] = 0.0f;
		this.mM[9] = 0.0f;
		// near must differ from far. These two entries map depth to the -1..1 range.
		this.mM[10] = (far + near) / (near - far);
		// -1 here copies -z into w to drive the perspective divide, so mM[15] must be 0.
		this.mM[11] = -1.0f;

		this.mM[12] = 0.0f;
		this.mM[13] = 0.0f;
		this.mM[14] = (2.0f * far * near) / (near - far);
		this.mM[15] = 0.0f;
		return this;
	}

	/**
	 * Fast matrix inversion. If matrix is a composition of translation and rotation
	 * this is a simpler operation than full inversion. It is mostly useful when
	 * needed to transform a view matrix, that is composed by translation and rotation.
	 * @return The reference to the destination matrix, after the set.
	 */
	public UlMatrix4x4 quickInvert() {
		// Valid only when the upper 3x3 is a pure rotation and the bottom row is 0, 0, 0, 1. Scale
		// or projection gives a wrong result. The transpose must come first, because the new
		// translation uses the transposed entries.
		float tmp;

		tmp = this.mM[1];
		this.mM[1] = this.mM[4];
		this.mM[4] = tmp;

		tmp = this.mM[2];
		this.mM[2] = this.mM[8];
		this.mM[8] = tmp;

		tmp = this.mM[6];
		this.mM[6] = this.mM[9];
		this.mM[9] = tmp;

		float x = this.mM[12];
		float y = this.mM[13];
		float z = this.mM[14];

		// The translation becomes minus the transposed rotation times the old translation. A pure
		// translate of (1, 2, 3) gives (-1, -2, -3).
		this.mM[12] = -(this.mM[0] * x + this.mM[4] * y + this.mM[8] * z);
		this.mM[13] = -(this.mM[1] * x + this.mM[5] * y + this.mM[9] * z);
		this.mM[14] = -(this.mM[2] * x + this.mM[6] * y + this.mM[10] * z);

		return this;
	}

	/**
	 * Assign values of another matrix to this matrix.
	 *
	 * @param mat Source matrix.
	 * @return The reference to the destination matrix, after assignment.
	 */
	public UlMatrix4x4 assign(UlMatrix4x4 mat) {
		System.arraycopy(mat.toArray(), 0, this.mM, 0, 16);
		return this;
	}

	/**
	 * Indices are one-based, 1 to 4, unlike UlMatrix3x3. x selects the row and y the column, so
	 * (1, 4) reads the X translation.
	 */
	public float getElement(int x, int y) {
		return this.mM[(y - 1) * 4 + (x - 1)];
	}

	public void setElement(int x, int y, float value) {
		this.mM[(y - 1) * 4 + (x - 1)] = value;
	}

	/**
	 * Returns the backing array, not a copy, so writes through it change this matrix.
	 */
	public float[] toArray() {
		return this.mM;
	}

	private float degreesToRadians(float degrees) {
		// 180 degrees gives 3.1415927.
		return degrees / 180.0f * 3.1415927f;
	}

	private float radiansToDegrees(float radians) {
		return radians / 3.1415927f * 180.0f;
	}
}
