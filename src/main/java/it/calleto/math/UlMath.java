/*
 * Provides float-based math for vectors, quaternions and matrices, plus scalar, random,
 * Gaussian-weight and PCM-size helpers. The vector, quaternion and matrix operations write into a
 * caller-supplied dst object and return it, so calls can be chained and allocation avoided. Matrix
 * work is handed to android.opengl.Matrix through mBuffer, a 48-float scratch array split into
 * three 16-float slots at offsets 0, 16 and 32. Those methods overwrite the buffer on every call,
 * so a single instance must not be used from two threads at once. Quaternions keep x, y, z in
 * mQ[0..2] and w in mQ[3]; matrices use column order with the translation in mM[12..14].
 */
package it.calleto.math;

import android.opengl.Matrix;

import java.util.Random;

/**
 * 
 * Matematica
 *
 */
public class UlMath {
    
    //----- PUBLIC CONSTANTS -----//
    
    public static final float PI = (float)Math.PI;
    /**
     * Degrees in PI radians, so degrees = radians * PI_DEGREES / PI; for example PI/2 gives 90.
     */
    public static final float PI_DEGREES = 180;

    //----- FIELDS -----//
    
    private float[] mBuffer = new float[16 * 3];
    /**
     * Each instance has its own generator, so separate instances produce independent sequences.
     */
    private Random mRandom = new Random();
    
    //----- PUBLIC METHODS -----//
    // flooring & ceiling
    
    public static float floor(float a) {
        return (float)Math.floor(a);
    }
    
    public static float ceil(float a) {
        return (float)Math.ceil(a);
    }
    
    // square root
    
    public static float sqrt(float a) {
        return (float)Math.sqrt(a);
    }
    
    // interpolation
    
    public static float slerp(float start, float end, float t) {
        return start + (end - start) * (float)Math.sin(t * PI);
    }
    
    /**
     * Clamps to the range between start and end whichever is larger, so lerp(10, 0, 1.5f, true)
     * gives -5 before clamping and 0 after.
     */
    public static float lerp(float start, float end, float t, boolean clamp) {
        float v = lerp(start, end, t);
        return clamp ? clamp(v, min(start, end), max(start, end)) : v;
    }
    
    /**
     * Uses the same clamping as the lerp overload; min and max order the two ends so start may
     * exceed end.
     */
    public static float slerp(float start, float end, float t, boolean clamp) {
        float v = slerp(start, end, t);
        return clamp ? clamp(v, min(start, end), max(start, end)) : v;
    }
    
    // percentages
    
    public static int percentage(int a, int max) {
        // Integer division truncates, so percentage(1, 3) is 33; a max of zero throws
        // ArithmeticException.
        return 100 * a / max;
    }
    
    public static long percentage(long a, long max) {
        return 100 * a / max;
    }
    
    /**
     * Clamping bounds the result to 0..100, so a negative a gives 0 and a above max gives 100.
     */
    public static int percentage(int a, int max, boolean clamp) {
        final int  p = percentage(a, max);
        return clamp ? clamp(p, 0, 100) : p;
    }
    
    public static long percentage(long a, long max, boolean clamp) {
        final long p = percentage(a, max);
        return clamp ? clamp(p, 0, 100) : p;
    }
    
    // random number generation
    
    public float random() {
        return mRandom.nextFloat();
    }
    
    /**
     * nextFloat is in [0, 1), so the result covers [min, max) and never reaches max exactly.
     */
    public float random(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }
    
    public int random(int min, int max) {
        int r = max - min;
        // Both ends are included: random(1, 6) gives r = 5, nextInt(6) returns 0..5, and the
        // result is 1..6. When max is not above min it returns the smaller bound without drawing a
        // number.
        return r > 0 ? min + mRandom.nextInt(r + 1) : Math.min(min, max);
    }
    
    public long random(long min, long max) {
        return random((int)min, (int)max);
    }
    
    public UlVector2 randomOnUnitCircle(UlVector2 dst) {
        // Each coordinate is drawn from [-1, 1) and dst.normalize() then scales the point to unit
        // length.
        dst.set(random(-1.0f, 1.0f), random(-1.0f, 1.0f));
        return dst.normalize();
    }

    public UlVector3 randomOnUnitSphere(UlVector3 dst) {
        dst.set(random(-1.0f, 1.0f), random(-1.0f, 1.0f), random(-1.0f, 1.0f));
        return dst.normalize();
    }
    
    // initialization
    
    public UlVector3 set(UlVector3 dst, float x, float y, float z) {
        dst.mV[0] = x;
        dst.mV[1] = y;
        dst.mV[2] = z;
        return dst;
    }
    
    public UlVector4 set(UlVector4 dst, float x, float y, float z, float w) {
        dst.mV[0] = x;
        dst.mV[1] = y;
        dst.mV[2] = z;
        dst.mV[3] = w;
        return dst;
    }
    
    // elementary operations
    
    public UlQuaternion add(UlQuaternion dst, UlQuaternion a, UlQuaternion b) {
        // Component-wise operations read each input component before writing the same dst
        // component, so dst may be the same object as a or b.
        dst.mQ[0] = a.mQ[0] + b.mQ[0];
        dst.mQ[1] = a.mQ[1] + b.mQ[1];
        dst.mQ[2] = a.mQ[2] + b.mQ[2];
        dst.mQ[3] = a.mQ[3] + b.mQ[3];
        return dst;
    }
    
    public UlVector2 add(UlVector2 dst, UlVector2 a, UlVector2 b) {
        dst.mV[0] = a.mV[0] + b.mV[0];
        dst.mV[1] = a.mV[1] + b.mV[1];
        return dst;
    }
    
    public UlVector3 add(UlVector3 dst, UlVector3 a, UlVector3 b) {
        dst.mV[0] = a.mV[0] + b.mV[0];
        dst.mV[1] = a.mV[1] + b.mV[1];
        dst.mV[2] = a.mV[2] + b.mV[2];
        return dst;
    }
    
    public UlVector4 add(UlVector4 dst, UlVector4 a, UlVector4 b) {
        dst.mV[0] = a.mV[0] + b.mV[0];
        dst.mV[1] = a.mV[1] + b.mV[1];
        dst.mV[2] = a.mV[2] + b.mV[2];
        dst.mV[3] = a.mV[3] + b.mV[3];
        return dst;
    }
    
    public UlQuaternion subtract(UlQuaternion dst, UlQuaternion a, UlQuaternion b) {
        dst.mQ[0] = a.mQ[0] - b.mQ[0];
        dst.mQ[1] = a.mQ[1] - b.mQ[1];
        dst.mQ[2] = a.mQ[2] - b.mQ[2];
        dst.mQ[3] = a.mQ[3] - b.mQ[3];
        return dst;
    }
    
    public UlVector2 subtract(UlVector2 dst, UlVector2 a, UlVector2 b) {
        dst.mV[0] = a.mV[0] - b.mV[0];
        dst.mV[1] = a.mV[1] - b.mV[1];
        return dst;
    }
    
    public UlVector3 subtract(UlVector3 dst, UlVector3 a, UlVector3 b) {
        dst.mV[0] = a.mV[0] - b.mV[0];
        dst.mV[1] = a.mV[1] - b.mV[1];
        dst.mV[2] = a.mV[2] - b.mV[2];
        return dst;
    }
    
    public UlVector4 subtract(UlVector4 dst, UlVector4 a, UlVector4 b) {
        dst.mV[0] = a.mV[0] - b.mV[0];
        dst.mV[1] = a.mV[1] - b.mV[1];
        dst.mV[2] = a.mV[2] - b.mV[2];
        dst.mV[3] = a.mV[3] - b.mV[3];
        return dst;
    }
    
    /**
     * Scales all four components, w included.
     */
    public UlQuaternion multiply(UlQuaternion dst, float a, UlQuaternion b) {
        dst.mQ[0] = b.mQ[0] * a;
        dst.mQ[1] = b.mQ[1] * a;
        dst.mQ[2] = b.mQ[2] * a;
        dst.mQ[3] = b.mQ[3] * a;
        return dst;
    }
    
    public UlQuaternion multiply(UlQuaternion dst, UlQuaternion a, UlQuaternion b) {
        // Hamilton product a*b in (x, y, z, w) layout; with a = b = (0, 0, 1, 0) the result is w =
        // -1 and x = y = z = 0.
        float w = a.mQ[3] * b.mQ[3] - a.mQ[0] * b.mQ[0] - a.mQ[1] * b.mQ[1] - a.mQ[2] * b.mQ[2];
        float x = a.mQ[3] * b.mQ[0] + a.mQ[0] * b.mQ[3] + a.mQ[1] * b.mQ[2] - a.mQ[2] * b.mQ[1];
        float y = a.mQ[3] * b.mQ[1] - a.mQ[0] * b.mQ[2] + a.mQ[1] * b.mQ[3] + a.mQ[2] * b.mQ[0];
        float z = a.mQ[3] * b.mQ[2] + a.mQ[0] * b.mQ[1] - a.mQ[1] * b.mQ[0] + a.mQ[2] * b.mQ[3];
        // All four products are computed into locals first, so dst may alias a or b without
        // corrupting later terms.
        dst.mQ[3] = w;
        dst.mQ[0] = x;
        dst.mQ[1] = y;
        dst.mQ[2] = z;
        return dst; 
    }
    
    public UlVector2 multiply(UlVector2 dst, float a, UlVector2 b) {
        dst.mV[0] = b.mV[0] * a;
        dst.mV[1] = b.mV[1] * a;
        return dst;
    }
    
    public UlVector3 multiply(UlVector3 dst, float a, UlVector3 b) {
        dst.mV[0] = b.mV[0] * a;
        dst.mV[1] = b.mV[1] * a;
        dst.mV[2] = b.mV[2] * a;
        return dst;
    }
    
    public UlVector4 multiply(UlVector4 dst, float a, UlVector4 b) {
        dst.mV[0] = b.mV[0] * a;
        dst.mV[1] = b.mV[1] * a;
        dst.mV[2] = b.mV[2] * a;
        dst.mV[3] = b.mV[3] * a;
        return dst;
    }
    
    public UlVector3 multiply(UlVector3 dst, UlVector3 a, UlVector3 b) {
        dst.mV[0] = a.mV[0] * b.mV[0];
        dst.mV[1] = a.mV[1] * b.mV[1];
        dst.mV[2] = a.mV[2] * b.mV[2];
        return dst;
    }
    
    public UlVector4 multiply(UlVector4 dst, UlVector4 a, UlVector4 b) {
        dst.mV[0] = a.mV[0] * b.mV[0];
        dst.mV[1] = a.mV[1] * b.mV[1];
        dst.mV[2] = a.mV[2] * b.mV[2];
        dst.mV[3] = a.mV[3] * b.mV[3];
        return dst;
    }
    
    public UlVector3 multiply(UlVector3 dst, UlMatrix3x3 a, UlVector3 b) {
        // The matrix goes to slot 16 and the vector, with w = 0, to slot 32, so the 4x4
        // translation column never affects the result.
        convertMatrix3x3ToMatrix4x4(a.mM, 0, mBuffer, 16);
        convertVector3ToVector4(b.mV, 0, mBuffer, 32, 0);
        // android.opengl.Matrix leaves results undefined when the output overlaps an input, so the
        // product is written to slot 0, which holds neither input.
        Matrix.multiplyMV(mBuffer, 0, mBuffer, 16, mBuffer, 32);
        convertVector4ToVector3(mBuffer, 0, dst.mV, 0);
        return dst;
    }
    
    public UlVector3 multiply(UlVector3 dst, UlMatrix4x4 a, UlVector3 b) {
        // Same slot layout as the 3x3 overload; the zero w means only the upper-left 3x3 of a acts
        // on b.
        System.arraycopy(a.mM, 0, mBuffer, 16, 16);
        convertVector3ToVector4(b.mV, 0, mBuffer, 32, 0);
        Matrix.multiplyMV(mBuffer, 0, mBuffer, 16, mBuffer, 32);
        convertVector4ToVector3(mBuffer, 0, dst.mV, 0);
        return dst;
    }
    
    public UlMatrix3x3 multiply(UlMatrix3x3 dst, UlMatrix3x3 a, UlMatrix3x3 b) {
        // Both 3x3 inputs are expanded to 4x4 in slots 16 and 32, multiplied as a*b into slot 0,
        // then cut back to 3x3.
        convertMatrix3x3ToMatrix4x4(a.mM, 0, mBuffer, 16);
        convertMatrix3x3ToMatrix4x4(b.mM, 0, mBuffer, 32);
        Matrix.multiplyMM(mBuffer, 0, mBuffer, 16, mBuffer, 32);
        convertMatrix4x4ToMatrix3x3(mBuffer, 0, dst.mM, 0);
        return dst;
    }
    
    public UlMatrix3x3 multiply(UlMatrix3x3 dst, float a, UlMatrix3x3 b) {
        dst.mM[0] = b.mM[0] * a;
        dst.mM[1] = b.mM[1] * a;
        dst.mM[2] = b.mM[2] * a;
        dst.mM[3] = b.mM[3] * a;
        dst.mM[4] = b.mM[4] * a;
        dst.mM[5] = b.mM[5] * a;
        dst.mM[6] = b.mM[6] * a;
        dst.mM[7] = b.mM[7] * a;
        dst.mM[8] = b.mM[8] * a;
        return dst;
    }
    
    public UlVector4 multiply(UlVector4 dst, UlMatrix4x4 a, UlVector4 b) {
        // Copying both inputs into the buffer first lets dst.mV alias b.mV, because the product is
        // read only from the buffer.
        System.arraycopy(a.mM, 0, mBuffer, 0, 16);
        System.arraycopy(b.mV, 0, mBuffer, 16, 4);
        Matrix.multiplyMV(dst.mV, 0, mBuffer, 0, mBuffer, 16);
        return dst;
    }
    
    public UlMatrix4x4 multiply(UlMatrix4x4 dst, UlMatrix4x4 a, UlMatrix4x4 b) {
        System.arraycopy(a.mM, 0, mBuffer, 0, 16);
        System.arraycopy(b.mM, 0, mBuffer, 16, 16);
        // Inputs are copied into slots 0 and 16 so dst may be the same matrix as a or b.
        Matrix.multiplyMM(dst.mM, 0, mBuffer, 0, mBuffer, 16);
        return dst;
    }
    
    public UlMatrix4x4 multiply(UlMatrix4x4 dst, float a, UlMatrix4x4 b) {
        dst.mM[0] = b.mM[0] * a;
        dst.mM[1] = b.mM[1] * a;
        dst.mM[2] = b.mM[2] * a;
        dst.mM[3] = b.mM[3] * a;
        dst.mM[4] = b.mM[4] * a;
        dst.mM[5] = b.mM[5] * a;
        dst.mM[6] = b.mM[6] * a;
        dst.mM[7] = b.mM[7] * a;
        dst.mM[8] = b.mM[8] * a;
        dst.mM[9] = b.mM[9] * a;
        dst.mM[10] = b.mM[10] * a;
        dst.mM[11] = b.mM[11] * a;
        dst.mM[12] = b.mM[12] * a;
        dst.mM[13] = b.mM[13] * a;
        dst.mM[14] = b.mM[14] * a;
        dst.mM[15] = b.mM[15] * a;
        return dst;        
    }
    
    /**
     * Splits a into its upper-left 3x3 block (padded to a 4x4 with a 1 in the corner) and a pure
     * translation matrix built from mM[12..14]; any scale in a stays in the first part. Either
     * output may be null to skip it.
     */
    public void decompose(UlMatrix4x4 rotation, UlMatrix4x4 translation, UlMatrix4x4 a) {
        if (rotation != null) {
            // Copies the three 3-float columns and zeroes the fourth row and the translation.
            rotation.mM[0] = a.mM[0];
            rotation.mM[1] = a.mM[1];
            rotation.mM[2] = a.mM[2];
            rotation.mM[3] = 0;
            rotation.mM[4] = a.mM[4];
            rotation.mM[5] = a.mM[5];
            rotation.mM[6] = a.mM[6];
            rotation.mM[7] = 0;
            rotation.mM[8] = a.mM[8];
            rotation.mM[9] = a.mM[9];
            rotation.mM[10] = a.mM[10];
            rotation.mM[11] = 0;
            rotation.mM[12] = 0;
            rotation.mM[13] = 0;
            rotation.mM[14] = 0;
            rotation.mM[15] = 1;
        }
        if (translation != null) {
            // Builds an identity matrix and then places a's translation in the last column.
            translation.mM[0] = 1;
            translation.mM[1] = 0;
            translation.mM[2] = 0;
            translation.mM[3] = 0;
            translation.mM[4] = 0;
            translation.mM[5] = 1;
            translation.mM[6] = 0;
            translation.mM[7] = 0;
            translation.mM[8] = 0;
            translation.mM[9] = 0;
            translation.mM[10] = 1;
            translation.mM[11] = 0;
            translation.mM[12] = a.mM[12];
            translation.mM[13] = a.mM[13];
            translation.mM[14] = a.mM[14];
            translation.mM[15] = 1;
        }
    }
    
    // vector operations
    
    public float squaredLength(UlVector2 vector) {
        return vector.mV[0] * vector.mV[0] + vector.mV[1] * vector.mV[1];
    }
    
    public float squaredLength(UlVector3 vector) {
        return vector.mV[0] * vector.mV[0] + vector.mV[1] * vector.mV[1] + vector.mV[2] * vector.mV[2];
    }
    
    public float squaredLength(UlQuaternion quaternion) {
        return quaternion.mQ[0] * quaternion.mQ[0] + quaternion.mQ[1] * quaternion.mQ[1] + quaternion.mQ[2] * quaternion.mQ[2] + quaternion.mQ[3] * quaternion.mQ[3];
    }
    
    public float length(UlVector2 vector) {
        // Square root of squaredLength, computed in double and narrowed to float.
        return (float)Math.sqrt(squaredLength(vector));
    }
    
    public float length(UlVector3 vector) {
        return (float)Math.sqrt(squaredLength(vector));
    }
    
    public float length(UlQuaternion quaternion) {
        return (float)Math.sqrt(squaredLength(quaternion));
    }
    
    public UlVector2 normalize(UlVector2 dst, UlVector2 a) {
        // A zero-length vector gives 1/0 = infinity, and 0 * infinity makes every component NaN.
        return multiply(dst, 1.0f / length(a), a);
    }
    
    public UlVector3 normalize(UlVector3 dst, UlVector3 a) {
        return multiply(dst, 1.0f / length(a), a);
    }
    
    public UlQuaternion normalize(UlQuaternion dst, UlQuaternion a) {
        return multiply(dst, 1.0f / length(a), a);
    }
    
    public UlVector3 cross(UlVector3 dst, UlVector3 a, UlVector3 b) {
        // The components are held in locals before any write, so dst may be a or b.
        float x = a.mV[1] * b.mV[2] - a.mV[2] * b.mV[1];
        float y = a.mV[2] * b.mV[0] - a.mV[0] * b.mV[2];
        float z = a.mV[0] * b.mV[1] - a.mV[1] * b.mV[0];
        dst.mV[0] = x;
        dst.mV[1] = y;
        dst.mV[2] = z;
        return dst;
    }
    
    public float dot(UlVector3 a, UlVector3 b) {
        return a.mV[0] * b.mV[0] + a.mV[1] * b.mV[1] + a.mV[2] * b.mV[2];
    }
    
    public UlVector3 reflect(UlVector3 dst, UlVector3 incident, UlVector3 normal) {
        // The normal is normalized into slot 0 of mBuffer, so callers may pass a non-unit normal.
        // Example: incident (1, -1, 0) and normal (0, 2, 0) give n = (0, 1, 0) and di = -1.
        vector3Normalize(normal.mV, 0, mBuffer, 0);
        float di = vector3Dot(incident.mV, 0, mBuffer, 0);
        // Scales n by -2*di in place, then adding the incident yields i - 2(i·n)n; in the example
        // that is (0, 2, 0) + (1, -1, 0) = (1, 1, 0).
        vector3Multiply(mBuffer, 0, -2 * di, mBuffer, 0);
        vector3Add(incident.mV, 0, mBuffer, 0, dst.mV, 0);
        return dst;
    }
    
    public float angle(UlVector3 a, UlVector3 b) {
        float l1 = length(a);
        float l2 = length(b);
        // Angle in radians in [0, PI]; a zero-length input divides by zero and acos then returns
        // NaN.
        return (float)Math.acos(dot(a, b)/(l1*l2));
    }
    
    public UlVector2 lerp(UlVector2 dst, UlVector2 a, UlVector2 b, float t) {
        // t is not clamped, so t outside [0, 1] extrapolates past a or b.
        dst.mV[0] = a.mV[0] + (b.mV[0] - a.mV[0]) * t;
        dst.mV[1] = a.mV[1] + (b.mV[1] - a.mV[1]) * t;
        return dst;
    }
    
    public UlVector3 lerp(UlVector3 dst, UlVector3 a, UlVector3 b, float t) {
        dst.mV[0] = a.mV[0] + (b.mV[0] - a.mV[0]) * t;
        dst.mV[1] = a.mV[1] + (b.mV[1] - a.mV[1]) * t;
        dst.mV[2] = a.mV[2] + (b.mV[2] - a.mV[2]) * t;
        return dst;
    }
    
    public UlQuaternion nlerp(UlQuaternion dst, UlQuaternion a, UlQuaternion b, float t) {
        // Linear blend of all four components with weights 1 - t and t, with no sign check on the
        // dot product.
        final float s = 1 - t;
        dst.mQ[0] = a.mQ[0]*s + b.mQ[0]*t;
        dst.mQ[1] = a.mQ[1]*s + b.mQ[1]*t;
        dst.mQ[2] = a.mQ[2]*s + b.mQ[2]*t;
        dst.mQ[3] = a.mQ[3]*s + b.mQ[3]*t;
        // Normalizing restores unit length; if the blend is all zeros, as with b = -a at t = 0.5,
        // the result is NaN.
        return normalize(dst, dst);
    }
    
    public UlQuaternion slerp(UlQuaternion dst, UlQuaternion a, UlQuaternion b, float t) {
        // t is clamped to [0, 1], so unlike the vector lerp this never extrapolates.
        final float tt = t < 0 ? 0 : t > 1 ? 1 : t;
        double cosTheta = (double) (a.mQ[0]*b.mQ[0]) + a.mQ[1]*b.mQ[1] + a.mQ[2]*b.mQ[2] + a.mQ[3]*b.mQ[3];
        double s = 1.0;
        // A negative dot product means b is on the far hemisphere; negating its weight through s
        // takes the shorter arc.
        if (cosTheta < 0) {
            cosTheta = -cosTheta;
            s = -1.0;
        }
        // nearly identical orientations: fall back to linear interpolation
        if (1 - cosTheta < 1E-5) {
            // The sign s is folded into b's weight here as well; the blended result is not
            // renormalized.
            float s1 = (float) (1.0f - tt);
            float s2 = (float) (tt * s);
            dst.mQ[0] = a.mQ[0] * s1 + b.mQ[0] * s2;
            dst.mQ[1] = a.mQ[1] * s1 + b.mQ[1] * s2;
            dst.mQ[2] = a.mQ[2] * s1 + b.mQ[2] * s2;
            dst.mQ[3] = a.mQ[3] * s1 + b.mQ[3] * s2;
            return dst;
        }
        // Example: a = identity, b = 90° about z = (0, 0, 0.7071, 0.7071) gives cosTheta = 0.7071
        // and theta = PI/4.
        double theta = Math.acos(cosTheta);
        double sinTheta = Math.sin(theta);
        // At t = 0.5 both weights are sin(PI/8)/sin(PI/4) = 0.5412, giving w = 0.9239 and z =
        // 0.3827, a 45° rotation about z.
        float s0 = (float) (Math.sin((1.0 - tt) * theta) / sinTheta);
        float s1 = (float) (Math.sin(tt * theta) / sinTheta * s);
        dst.mQ[0] = a.mQ[0] * s0 + b.mQ[0] * s1;
        dst.mQ[1] = a.mQ[1] * s0 + b.mQ[1] * s1;
        dst.mQ[2] = a.mQ[2] * s0 + b.mQ[2] * s1;
        dst.mQ[3] = a.mQ[3] * s0 + b.mQ[3] * s1;
        return dst;
    }
    
    public UlVector3 abs(UlVector3 dst, UlVector3 a) {
        // A negative-zero component is not below zero, so it is copied unchanged.
        dst.mV[0] = (a.mV[0] < 0) ? -a.mV[0] : a.mV[0];
        dst.mV[1] = (a.mV[1] < 0) ? -a.mV[1] : a.mV[1];
        dst.mV[2] = (a.mV[2] < 0) ? -a.mV[2] : a.mV[2];
        return dst;
    }
    
    public UlVector3 invert(UlVector3 dst, UlVector3 a) {
        dst.mV[0] = -a.mV[0];
        dst.mV[1] = -a.mV[1];
        dst.mV[2] = -a.mV[2];
        return dst;        
    }
    
    public UlQuaternion invert(UlQuaternion dst, UlQuaternion a) {
        // Takes the conjugate and scales it by the reciprocal of a.getNorm(); for a unit
        // quaternion this leaves the conjugate unchanged.
        final float invNorm = 1 / a.getNorm();
        dst.mQ[3] = a.mQ[3] * invNorm;
        dst.mQ[0] = -a.mQ[0] * invNorm;
        dst.mQ[1] = -a.mQ[1] * invNorm;
        dst.mQ[2] = -a.mQ[2] * invNorm;
        return dst;
    }
    
    public UlMatrix3x3 invert(UlMatrix3x3 dst, UlMatrix3x3 a) {
        // Expands to 4x4 in slot 16, inverts into slot 0 so input and output do not overlap, and
        // keeps the upper-left 3x3.
        convertMatrix3x3ToMatrix4x4(a.mM, 0, mBuffer, 16);
        Matrix.invertM(mBuffer, 0, mBuffer, 16);
        convertMatrix4x4ToMatrix3x3(mBuffer, 0, dst.mM, 0);
        return dst;
    }
    
    public UlMatrix4x4 invert(UlMatrix4x4 dst, UlMatrix4x4 a) {
        // Copying a into the buffer first keeps input and output separate, so dst may be a.
        System.arraycopy(a.mM, 0, mBuffer, 0, 16);
        Matrix.invertM(dst.mM, 0, mBuffer, 0);
        return dst;
    }
    
    public UlMatrix4x4 transpose(UlMatrix4x4 dst, UlMatrix4x4 a) {
        // Copied for the same reason as invert, so transposing a matrix onto itself works.
        System.arraycopy(a.mM, 0, mBuffer, 0, 16);
        Matrix.transposeM(dst.mM, 0, mBuffer, 0);
        return dst;
    }
    
    /**
     * Inverts a rigid transform by transposing the 3x3 block and rotating the negated translation.
     * It gives the true inverse only when that block is orthonormal, i.e. pure rotation with no
     * scale or shear.
     */
    public UlMatrix4x4 quickInvert(UlMatrix4x4 dst, UlMatrix4x4 a)
    {
        // The diagonal is unchanged by transposition, so it is copied directly.
        dst.mM[0] = a.mM[0];
        dst.mM[5] = a.mM[5];
        dst.mM[10] = a.mM[10];
        // temporaries keep the swap correct when dst and a are the same matrix
        float tmp1 = a.mM[1];
        dst.mM[1] = a.mM[4];
        dst.mM[4] = tmp1;
        float tmp2 = a.mM[2];
        dst.mM[2] = a.mM[8];
        dst.mM[8] = tmp2;
        float tmp6 = a.mM[6];
        dst.mM[6] = a.mM[9];
        dst.mM[9] = tmp6;

        // The translation is read into locals before any write to mM[12..14], so aliasing dst and
        // a is safe.
        float tx = a.mM[12];
        float ty = a.mM[13];
        float tz = a.mM[14];
        // Uses the already transposed block in dst, so each line computes -(R^T t). Example:
        // identity rotation with t = (1, 2, 3) gives (-1, -2, -3).
        dst.mM[12] = -(dst.mM[0]*tx + dst.mM[4]*ty + dst.mM[8]*tz);
        dst.mM[13] = -(dst.mM[1]*tx + dst.mM[5]*ty + dst.mM[9]*tz);
        dst.mM[14] = -(dst.mM[2]*tx + dst.mM[6]*ty + dst.mM[10]*tz);

        // Resets the bottom row to (0, 0, 0, 1), dropping any projective terms a held.
        dst.mM[3] = 0;
        dst.mM[7] = 0;
        dst.mM[11] = 0;
        dst.mM[15] = 1;

        return dst;
    }
    
    public UlQuaternion conjugate(UlQuaternion dst, UlQuaternion a) {
        // Negates the vector part and keeps w.
        dst.mQ[3] = a.mQ[3];
        dst.mQ[0] = -a.mQ[0];
        dst.mQ[1] = -a.mQ[1];
        dst.mQ[2] = -a.mQ[2];
        return dst;
    }
    
    // matrix -> quaternion
    
    public static UlQuaternion convert(UlQuaternion dst, UlMatrix4x4 a) {
        // The trace of the upper-left 3x3 selects the branch. For the identity matrix tr = 3, s =
        // sqrt(4) * 2 = 4, w = 0.25 * 4 = 1, and x = y = z = 0.
        float tr = a.mM[0] + a.mM[5] + a.mM[10];
        if (tr > 0) { 
            // s equals 4w, so dividing the off-diagonal differences by s gives x, y and z.
            float s = (float) Math.sqrt(tr + 1.0f) * 2;
            dst.mQ[3] = 0.25f * s;
            dst.mQ[0] = (a.mM[6] - a.mM[9]) / s;
            dst.mQ[1] = (a.mM[8] - a.mM[2]) / s; 
            dst.mQ[2] = (a.mM[1] - a.mM[4]) / s; 
        } else {
            // When the trace is not positive, the branch builds the square root from the largest
            // diagonal entry, which keeps s well away from zero before dividing by it.
            boolean c1 = a.mM[0] > a.mM[5];
            boolean c2 = a.mM[0] > a.mM[10];
            if (c1 & c2) {
                float s = (float) Math.sqrt(1.0f + a.mM[0] - a.mM[5] - a.mM[10]) * 2;
                dst.mQ[3] = (a.mM[6] - a.mM[9]) / s;
                dst.mQ[0] = 0.25f * s;
                dst.mQ[1] = (a.mM[4] + a.mM[1]) / s; 
                dst.mQ[2] = (a.mM[8] + a.mM[2]) / s; 
            } else if (a.mM[5] > a.mM[10]) {
                float s = (float) Math.sqrt(1.0f + a.mM[5] - a.mM[0] - a.mM[10]) * 2;
                dst.mQ[3] = (a.mM[8] - a.mM[2]) / s;
                dst.mQ[0] = (a.mM[4] + a.mM[1]) / s; 
                dst.mQ[1] = 0.25f * s;
                dst.mQ[2] = (a.mM[9] + a.mM[6]) / s; 
            } else {
                float s = (float) Math.sqrt(1.0f + a.mM[10] - a.mM[0] - a.mM[5]) * 2;
                dst.mQ[3] = (a.mM[1] - a.mM[4]) / s;
                dst.mQ[0] = (a.mM[8] + a.mM[2]) / s;
                dst.mQ[1] = (a.mM[9] + a.mM[6]) / s;
                dst.mQ[2] = 0.25f * s;
            }
        }
        return dst;
    }
    
    // quaternion -> matrix
    
    public static UlMatrix4x4 convert(UlMatrix4x4 dst, UlQuaternion a) {
        final float sqw = a.mQ[3] * a.mQ[3];
        final float sqx = a.mQ[0] * a.mQ[0];
        final float sqy = a.mQ[1] * a.mQ[1];
        final float sqz = a.mQ[2] * a.mQ[2];
        // Dividing by the squared norm makes a non-unit quaternion still give a pure rotation; an
        // all-zero quaternion gives infinity and then NaN entries.
        final float invs = 1.0f / (sqx + sqy + sqz + sqw);
        // Example: the identity quaternion (0, 0, 0, 1) gives 1 on the diagonal and 0 in every
        // off-diagonal term.
        dst.mM[0] = (sqx - sqy - sqz + sqw) * invs;
        dst.mM[5] = (-sqx + sqy - sqz + sqw) * invs;
        dst.mM[10] = (-sqx - sqy + sqz + sqw) * invs;
        final float tmp1 = a.mQ[0] * a.mQ[1];
        final float tmp2 = a.mQ[2] * a.mQ[3];
        dst.mM[1] = 2.0f * (tmp1 + tmp2) * invs;
        dst.mM[4] = 2.0f * (tmp1 - tmp2) * invs;
        final float tmp3 = a.mQ[0] * a.mQ[2];
        final float tmp4 = a.mQ[1] * a.mQ[3];
        dst.mM[2] = 2.0f * (tmp3 - tmp4) * invs;
        dst.mM[8] = 2.0f * (tmp3 + tmp4) * invs;
        final float tmp5 = a.mQ[1] * a.mQ[2];
        final float tmp6 = a.mQ[0] * a.mQ[3];
        dst.mM[6] = 2.0f * (tmp5 + tmp6) * invs;
        dst.mM[9] = 2.0f * (tmp5 - tmp6) * invs;
        // The result has no translation and a bottom row of (0, 0, 0, 1).
        dst.mM[3] = 0;
        dst.mM[7] = 0;
        dst.mM[11] = 0;
        dst.mM[12] = 0;
        dst.mM[13] = 0;
        dst.mM[14] = 0;
        dst.mM[15] = 1;
        return dst;
    }
    
    // M3x3 -> M4x4
    
    public static UlMatrix4x4 convert(UlMatrix4x4 dst, UlMatrix3x3 a) {
        // The 3x3 goes in the upper-left block, with zero translation and 1 in the corner.
        convertMatrix3x3ToMatrix4x4(a.mM, 0, dst.mM, 0);
        return dst;
    }
    
    // M4x4 -> M3x3
    
    public static UlMatrix3x3 convert(UlMatrix3x3 dst, UlMatrix4x4 a) {
        // Keeps the upper-left 3x3 and drops the translation and bottom row.
        convertMatrix4x4ToMatrix3x3(a.mM, 0, dst.mM, 0);
        return dst;
    }
    
    // V3 -> V4
    
    public static UlVector4 convert(UlVector4 dst, UlVector3 a, float w) {
        convertVector3ToVector4(a.mV, 0, dst.mV, 0, w);
        return dst;
    }
    
    public static UlVector4 convert(UlVector4 dst, UlVector3 a) {
        // Defaults w to 1.
        convertVector3ToVector4(a.mV, 0, dst.mV, 0, 1);
        return dst;
    }
    
    // V4 -> V3
    
    public static UlVector3 convert(UlVector3 dst, UlVector4 a) {
        convertVector4ToVector3(a.mV, 0, dst.mV, 0);
        return dst;
    }
    
    // V2 -> V3
    
    public static UlVector3 convert(UlVector3 dst, UlVector2 a) {
        // Defaults z to 0.
        convertVector2ToVector3(a.mV, 0, dst.mV, 0, 0);
        return dst;
    }
    
    public static UlVector3 convert(UlVector3 dst, UlVector2 a, float z) {
        convertVector2ToVector3(a.mV, 0, dst.mV, 0, z);
        return dst;
    }
    
    // V3 -> V2
    
    public static UlVector2 convert(UlVector2 dst, UlVector3 a) {
        // Drops z.
        convertVector3ToVector2(a.mV, 0, dst.mV, 0);
        return dst;
    }
    
    // gaussian weights
    
    public static void computeGaussianWeights(float[] weights, float start, float end, float mean, float variance, boolean normalize, float scale) {
        // The sample spacing is the range divided by the count, so end itself is never sampled: 4
        // weights over 0..4 sample x = 0, 1, 2, 3.
        final float delta = (end - start) / weights.length;
        float total = 0;
        for (int i = 0; i < weights.length; ++i) {
            weights[i] = computeGaussianValue(start, mean, variance);
            total += weights[i];
            // start is a local copy, so advancing it does not affect the caller.
            start += delta;
        }
        // With normalize set, the scaled weights sum to scale; an empty array leaves total at 0
        // and the factor at infinity, but there is then nothing to scale.
        if (normalize) {
            scale *= 1.0f / total;
        }
        for (int i = 0; i < weights.length; ++i) {
            weights[i] *= scale;
        }
    }
    
    public static void computeGaussianWeights(float[] weights, float start, float end, float mean, float variance, boolean normalize) {
        computeGaussianWeights(weights, start, end, mean, variance, normalize, 1.0f);
    }
    
    public static void computeGaussianWeights(float[] weights, float start, float end, float mean, float variance, float scale) {
        computeGaussianWeights(weights, start, end, mean, variance, false, scale);
    }
    
    public static void computeGaussianWeights(float[] weights, float start, float end, float mean, float variance) {
        computeGaussianWeights(weights, start, end, mean, variance, false, 1.0f);
    }
    
    public static float computeGaussianValue(float x, float mean, float variance) {
        // The variance argument is squared in both the factor and the exponent; at x = mean with
        // variance 1 the result is 1/sqrt(2*PI) ≈ 0.3989.
        final float factor = 1.0f / (float) Math.sqrt(2 * PI * variance * variance);
        final float deltaFromMean = (x - mean);
        final float exponent = -(deltaFromMean * deltaFromMean / (2 * variance * variance));
        return (factor * (float) Math.exp(exponent));
    }
    
    // audio
    
    public static float estimatePCMDuration(int length, int channels, int bytesPerSecond, int bits) {
        // bits/8 is integer division, so 12 bits count as 1 byte. Example: 176400 bytes with 2
        // channels, bytesPerSecond 44100 and 16 bits gives 1.0. Below 8 bits the divisor is 0 and
        // the float result is infinity or NaN.
        return (float)length / (float)(channels * (bits / 8) * bytesPerSecond); 
    }
    
    public static int estimatePCMBytesPerSecond(int channels, int bytesPerSecond, int bits) {
        // Product of channels, whole bytes per sample and bytesPerSecond; 2 channels, 16 bits and
        // 44100 give 176400.
        return channels * (bits / 8) * bytesPerSecond; 
    }
    
    public static int estimatePCMBytes(int channels, int bytesPerSecond, int bits, long duration) {
        if (duration > 0) {
            // duration is in milliseconds and the product is computed in long before dividing by
            // 1000: 3 ms at 176400 gives 529.
            int size = (int)(duration * estimatePCMBytesPerSecond(channels, bytesPerSecond, bits) / 1000);
            final int frame = channels * (bits / 8);
            // Rounds down to whole frames: with a 4-byte frame, 529 % 4 = 1, so the result is 528.
            // Below 8 bits the frame is 0 and this throws ArithmeticException.
            final int delta = size % frame;
            return delta != 0 ? size - delta : size; 
        } else {
            return 0;
        }
    }
    
    public static int estimatePCMBytes(int channels, int bytesPerSecond, int bits, float duration) {
        // Converts seconds to milliseconds, truncating any fraction of a millisecond.
        return estimatePCMBytes(channels, bytesPerSecond, bits, (long)(duration * 1000));
    }
    
    //----- PRIVATE METHODS -----//
    
    private static void convertVector4ToVector3(float[] src, int srcOffset, float[] dst, int dstOffset) {
        // The offset-based helpers read and write raw float arrays so callers can target a slot
        // inside mBuffer.
        dst[dstOffset + 0] = src[srcOffset + 0];
        dst[dstOffset + 1] = src[srcOffset + 1];
        dst[dstOffset + 2] = src[srcOffset + 2];
    }
    
    private static void convertVector3ToVector4(float[] src, int srcOffset, float[] dst, int dstOffset, float w) {
        dst[dstOffset + 0] = src[srcOffset + 0];
        dst[dstOffset + 1] = src[srcOffset + 1];
        dst[dstOffset + 2] = src[srcOffset + 2];
        dst[dstOffset + 3] =                 w;
    }
    
    private static void convertVector3ToVector2(float[] src, int srcOffset, float[] dst, int dstOffset) {
        dst[dstOffset + 0] = src[srcOffset + 0];
        dst[dstOffset + 1] = src[srcOffset + 1];
    }
    
    private static void convertVector2ToVector3(float[] src, int srcOffset, float[] dst, int dstOffset, float z) {
        dst[dstOffset + 0] = src[srcOffset + 0];
        dst[dstOffset + 1] = src[srcOffset + 1];
        dst[dstOffset + 2] = z;
    }
    
    /**
     * The 3x3 keeps the same column order with a stride of 3 instead of 4, so 4x4 index 4 maps to
     * 3x3 index 3 and 4x4 index 8 maps to 3x3 index 6.
     */
    private static void convertMatrix4x4ToMatrix3x3(float[] src, int srcOffset, float[] dst, int dstOffset) {
        dst[dstOffset + 0] = src[srcOffset + 0];
        dst[dstOffset + 1] = src[srcOffset + 1];
        dst[dstOffset + 2] = src[srcOffset + 2];
        
        dst[dstOffset + 3] = src[srcOffset + 4];
        dst[dstOffset + 4] = src[srcOffset + 5];
        dst[dstOffset + 5] = src[srcOffset + 6];
        
        dst[dstOffset + 6] = src[srcOffset + 8];
        dst[dstOffset + 7] = src[srcOffset + 9];
        dst[dstOffset + 8] = src[srcOffset + 10];
    }
    
    /**
     * The reverse mapping fills the fourth row and column with identity values, so the 4x4 adds no
     * translation.
     */
    private static void convertMatrix3x3ToMatrix4x4(float[] src, int srcOffset, float[] dst, int dstOffset) {
        dst[dstOffset + 0] = src[srcOffset + 0];
        dst[dstOffset + 1] = src[srcOffset + 1];
        dst[dstOffset + 2] = src[srcOffset + 2];
        dst[dstOffset + 3] = 0.0f;
        
        dst[dstOffset + 4] = src[srcOffset + 3];
        dst[dstOffset + 5] = src[srcOffset + 4];
        dst[dstOffset + 6] = src[srcOffset + 5];
        dst[dstOffset + 7] = 0.0f;
        
        dst[dstOffset + 8] = src[srcOffset + 6];
        dst[dstOffset + 9] = src[srcOffset + 7];
        dst[dstOffset + 10] = src[srcOffset + 8];
        dst[dstOffset + 11] = 0.0f;
        
        dst[dstOffset + 12] = 0.0f;
        dst[dstOffset + 13] = 0.0f;
        dst[dstOffset + 14] = 0.0f;
        dst[dstOffset + 15] = 1.0f;
    }
    
    private static float vector3Dot(float[] a, int aOffset, float[] b, int bOffset) {
        return a[aOffset + 0] * b[bOffset + 0] + a[aOffset + 1] * b[bOffset + 1] + a[aOffset + 2] * b[bOffset + 2];
    }
    
    private static float vector3Lenght(float[] a, int aOffset) {
        return sqrt(a[aOffset + 0] * a[aOffset + 0] + a[aOffset + 1] * a[aOffset + 1] + a[aOffset + 2] * a[aOffset + 2]);
    }
    
    private static void vector3Normalize(float[] a, int aOffset, float[] dst, int dstOffset) {
        // A zero-length input gives an infinite factor and NaN components, as in the public
        // normalize.
        vector3Multiply(a, aOffset, 1.0f / vector3Lenght(a, aOffset), dst, dstOffset);
    }
    
    /**
     * Reads each source component before writing it, so reflect can scale a slot of mBuffer in
     * place.
     */
    private static void vector3Multiply(float[] a, int aOffset, float b, float[] dst, int dstOffset) {
        dst[dstOffset + 0] = a[aOffset + 0] * b;
        dst[dstOffset + 1] = a[aOffset + 1] * b;
        dst[dstOffset + 2] = a[aOffset + 2] * b;
    }
    
    private static void vector3Add(float[] a, int aOffset, float[] b, int bOffset, float[] dst, int dstOffset) {
        dst[dstOffset + 0] = a[aOffset + 0] + b[bOffset + 0];
        dst[dstOffset + 1] = a[aOffset + 1] + b[bOffset + 1];
        dst[dstOffset + 2] = a[aOffset + 2] + b[bOffset + 2];
    }
    
    //----- STATIC METHODS -----//
    
    public static float abs(float a) {
        // With int, Integer.MIN_VALUE negates to itself and stays negative.
        return (a < 0) ? -a : a;
    }
    
    public static int abs(int a) {
        return (a < 0) ? -a : a;
    }
    
    public static float clamp(float a, float min, float max) {
        // NaN fails both comparisons and is returned unchanged.
        return a < min ? min : (a > max ? max : a);
    }
    
    public static int clamp(int a, int min, int max) {
        return a < min ? min : a > max ? max : a;
    }
    
    public static long clamp(long a, long min, long max) {
        return a < min ? min : a > max ? max : a;
    }
    
    public static float lerp(float start, float end, float t) {
        // Unclamped: t = 2 gives end + (end - start).
        return start + (end - start) * t;
    }
    
    public static float max(float a, float b) {
        // If either argument is NaN the comparison is false and b is returned; min behaves the
        // same way.
        return (a > b) ? a : b;
    }
    
    public static int max(int a, int b) {
        return (a > b) ? a : b;
    }
    
    public static long max(long a, long b) {
        return (a > b) ? a : b;
    }
    
    public static float min(float a, float b) {
        return (a < b) ? a : b;
    }
    
    public static int min(int a, int b) {
        return (a < b) ? a : b;
    }
    
    public static long min(long a, long b) {
        return (a < b) ? a : b;
    }
}
