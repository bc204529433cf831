/*
 * A Bézier-style curve over a list of control points. It returns the point and unit tangent at a
 * fraction f by repeated linear interpolation, and stores each step in a scratch array. Every
 * constructor goes through one of two init methods. One measures the length by summing 100 chords;
 * the other takes the length from the caller. interpolate overwrites per-instance scratch vectors
 * on each call, so the vector it writes into v must be read before the next call.
 */
package it.calleto.animation;

import it.calleto.base.UlContext;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector3;

public class UlSegment
{
    private UlContext mContext = null;
    private UlMath mMath = null;
    /**
     * Each entry is a new vector built from the given point, not the caller's own array.
     */
    private UlVector3[] mPoints = null;
    /**
     * Scratch for the interpolation steps. It has one fewer entry than mPoints, at least one, and
     * entry 0 holds the result.
     */
    private UlVector3[] mSubPoints = null;
    /**
     * Unit direction from the final interpolation step. It is zero at either endpoint, for a
     * single point, or when the last two sub-points coincide.
     */
    private UlVector3 mTangent = new UlVector3();
    private float mLength = 0;


    public UlSegment(UlContext ctx, UlSegment seg)
    {
        init(ctx, seg.mPoints);
    }
    
    public UlSegment(UlContext ctx, UlSegment seg, float length)
    {
        init(ctx, seg.mPoints, length);
    }
    
    public UlSegment(UlContext ctx, UlVector3 p0)
    {
        init(ctx, new UlVector3[] {p0});
    }
    
    public UlSegment(UlContext ctx, UlVector3 p0, float length)
    {
        init(ctx, new UlVector3[] {p0}, length);
    }
    
    public UlSegment(UlContext ctx, UlVector3 p0, UlVector3 p1)
    {
        init(ctx, new UlVector3[] {p0, p1});
    }
    
    public UlSegment(UlContext ctx, UlVector3 p0, UlVector3 p1, float length)
    {
        init(ctx, new UlVector3[] {p0, p1}, length);
    }
    
    public UlSegment(UlContext ctx, UlVector3 p0, UlVector3 p1, UlVector3 p2)
    {
        init(ctx, new UlVector3[] {p0, p1, p2});
    }
    
    public UlSegment(UlContext ctx, UlVector3 p0, UlVector3 p1, UlVector3 p2, float length)
    {
        init(ctx, new UlVector3[] {p0, p1, p2}, length);
    }
    
    public UlSegment(UlContext ctx, UlVector3[] points)
    {
        init(ctx, points);
    }
    
    public UlSegment(UlContext ctx, UlVector3[] points, float length)
    {
        init(ctx, points, length);
    }

    public float getLength()
    {
        return mLength;
    }

    public int getPointsCount()
    {
        return mPoints.length;
    }

    public UlVector3 getPoint(int index)
    {
        if (index >= 0 && index < mPoints.length)
            return mPoints[index];
        return null;
    }

    /**
     * Each pass of n lerps neighbours and leaves one point fewer. The first pass reads mPoints;
     * later passes work in place in subPoints, which is sound because subPoints[i] is written only
     * after points[i + 1] is read. With (0,0), (1,2), (2,0) and f = 0.5, pass one gives (0.5,1)
     * and (1.5,1). Pass two gives the tangent (1,0) and the point (1,1).
     */
    public UlVector3 interpolate(UlVector3 v, UlVector3 t, float f)
    {
        mTangent.setZero();
        if (mPoints.length > 0)
        {
            if (mPoints.length > 1)
            {
                // Endpoints are copied exactly and the tangent stays zero.
                if (f <= 0)
                {
                    mSubPoints[0].assign(mPoints[0]);
                }
                else if (f >= 1)
                {
                    mSubPoints[0].assign(mPoints[mPoints.length - 1]);
                }
                else
                {
                    UlVector3[] points = mPoints;
                    UlVector3[] subPoints = mSubPoints;
                    for (int n = points.length - 1; n > 0; n--)
                    {
                        for (int i = 0; i < n; i++)
                        {
                            if (n == 1)
                            {
                                mMath.subtract(mTangent, points[i + 1], points[i]);
                                if (mMath.squaredLength(mTangent) > 0)
                                    mMath.normalize(mTangent, mTangent);
                                else
                                    mTangent.setZero();
                            }
                            mMath.lerp(subPoints[i], points[i], points[i + 1], f);
                        }
                        points = subPoints;
                    }
                }
            }
            else
            {
                mSubPoints[0].assign(mPoints[0]);
            }
        }
        // With v null nothing is written and null is returned.
        if (v != null)
            v.assign(mSubPoints[0]);
        if (t != null)
            t.assign(mTangent);
        return v;
    }


    private void init(UlContext ctx, UlVector3[] points, float length)
    {
        mContext = ctx;
        mMath = (ctx != null ? ctx.getMath() : new UlMath());
        mPoints = new UlVector3[points.length];
        for (int i = 0; i < mPoints.length; i++)
            mPoints[i] = new UlVector3(points[i]);
        // Keeps one slot so that a single-point segment can still hand its point back through
        // mSubPoints[0].
        mSubPoints = new UlVector3[Math.max(1, points.length - 1)];
        for (int i = 0; i < mSubPoints.length; i++)
            mSubPoints[i] = new UlVector3();
        mLength = length;
    }

    private void init(UlContext ctx, UlVector3[] points)
    {
        mContext = ctx;
        mMath = (ctx != null ? ctx.getMath() : new UlMath());
        mPoints = new UlVector3[points.length];
        for (int i = 0; i < mPoints.length; i++)
            mPoints[i] = new UlVector3(points[i]);
        mSubPoints = new UlVector3[Math.max(1, points.length - 1)];
        for (int i = 0; i < mSubPoints.length; i++)
            mSubPoints[i] = new UlVector3();
        mLength = calculateLength();
    }

    /**
     * Samples the curve at f = 0, 0.01, …, 1 and adds the 100 chord lengths. Chords are never
     * longer than the arc, so curved segments come out slightly short. A two-point segment gives
     * its exact distance.
     */
    private float calculateLength()
    {
        float l = 0;
        if (mPoints.length > 1)
        {
            int numSteps = 100;
            UlVector3 prev = new UlVector3();
            UlVector3 next = new UlVector3();
            // Runs from init after mPoints and mSubPoints exist, which interpolate needs.
            interpolate(prev, null, 0);
            float step = 1.0f / numSteps;
            for (int i = 1; i <= numSteps; i++)
            {
                next = interpolate(next, null, i * step);
                // subtract writes next - prev into prev, and its returned vector is what length
                // measures. prev is then reset to next for the following chord.
                l += mMath.length(mMath.subtract(prev, next, prev));
                prev.assign(next);
            }
        }
        return l;
    }
}
