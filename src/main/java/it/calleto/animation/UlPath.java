/*
 * Joins curve segments into one path and finds the position and unit tangent at a fraction from 0
 * to 1 of the path's total length. add stores a copy of each segment and adds its length to the
 * total. join first rebuilds the new segment so that it starts at the end of the previous one,
 * with a control point that extends the previous segment's last direction. getPosition turns the
 * fraction into a distance, finds the segment that contains that distance and interpolates inside
 * it. It remembers the segment found last and the distance where it starts, so lookups at growing
 * fractions resume there; clear and every add reset this.
 */
package it.calleto.animation;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector3;

import java.util.ArrayList;

public class UlPath extends UlObject
{
    /**
     * Segments in path order, each a copy made by add, so they are separate from the caller's
     * segment objects.
     */
    private ArrayList<UlSegment> mSegments = new ArrayList<UlSegment>();
    private boolean mCyclic = false;
    /**
     * Sum of the lengths passed to add. It is never remeasured, so it stays consistent with the
     * per-segment lengths that getPosition walks through.
     */
    private float mLength = 0;
    /**
     * Lookup cache: the index of the segment where getPosition last landed, and the path distance
     * at which that segment starts.
     */
    private int mCurrentIndex = 0;
    private float mCurrentLength = 0;
    
    
    public UlPath(UlContext ctx)
    {
        super(ctx);
    }
    
    public boolean isCyclic()
    {
        return mCyclic;
    }
    
    public void setCyclic(boolean value)
    {
        mCyclic = value;
    }
    
    public void clear()
    {
        mSegments.clear();
        mLength = 0;
        mCurrentIndex = 0;
        mCurrentLength = 0;
    }
    
    public void add(UlSegment seg)
    {
        mSegments.add(new UlSegment(mContext, seg, seg.getLength()));
        mLength += seg.getLength();
        mCurrentIndex = 0;
        mCurrentLength = 0;
    }
    
    /**
     * The given length replaces the measured one and sets this segment's share of the fraction
     * range: with lengths 1 and 3, the first segment covers fractions 0 to 0.25 whatever its real
     * size.
     */
    public void add(UlSegment seg, float length)
    {
        mSegments.add(new UlSegment(mContext, seg, length));
        mLength += length;
        mCurrentIndex = 0;
        mCurrentLength = 0;
    }
    
    /**
     * On an empty path recalculatePoints returns null, so seg is added unchanged as the first
     * segment.
     */
    public void join(UlSegment seg, float tangentLength)
    {
        UlVector3[] points = recalculatePoints(seg, tangentLength);
        if (points != null)
            add(new UlSegment(mContext, points));
        else
            add(seg);
    }
    
    public void join(UlSegment seg, float tangentLength, float length)
    {
        UlVector3[] points = recalculatePoints(seg, tangentLength);
        if (points != null)
            add(new UlSegment(mContext, points, length));
        else
            add(seg, length);
    }
    
    public void join(UlVector3 point, float tangentLength)
    {
        join(new UlSegment(mContext, point), tangentLength);
    }
    
    public void join(UlVector3 point, float tangentLength, float length)
    {
        join(new UlSegment(mContext, point), tangentLength, length);
    }
    
    /**
     * Writes the point into v and the tangent into t (either may be null) and returns v. Returns
     * null when the path has no segments.
     */
    public UlVector3 getPosition(UlVector3 v, UlVector3 t, float f)
    {
        if (mSegments.size() == 0)
            return null;
        // Wraps f into [0, 1): 1.25 becomes 0.25, -0.25 becomes 0.75, and 1.0 becomes 0, the
        // path's start.
        if (mCyclic)
            f -= (float)Math.floor(f);
        if (f <= 0)
        {
            mCurrentIndex = 0;
            mCurrentLength = 0;
            return mSegments.get(0).interpolate(v, t, 0);
        }
        else if (f >= 1)
        {
            mCurrentIndex = mSegments.size() - 1;
            mCurrentLength = mLength;
            return mSegments.get(mSegments.size() - 1).interpolate(v, t, 1);
        }
        float l0 = mCurrentLength;
        float l1 = f * mLength;
        // The scan only moves forward from the cached segment, so a target behind the cached start
        // restarts from the first segment.
        if (l1 < l0)
        {
            mCurrentIndex = 0;
            l0 = 0;
        }
        UlSegment seg = null;
        for (int i = 0; i < mSegments.size(); i++)
        {
            int index = (mCurrentIndex + i) % mSegments.size();
            seg = mSegments.get(index);
            float nextLength = l0 + seg.getLength();
            // Lengths 2 and 3 (total 5) with f = 0.6 give l1 = 3. The first segment ends at 2,
            // which is less than 3. The second ends at 5, so its local fraction is (3 - 2) / (5 -
            // 2) = 1/3.
            if (l1 <= nextLength)
            {
                mCurrentIndex = index;
                mCurrentLength = l0;
                return seg.interpolate(v, t, (l1 - l0) / (nextLength - l0));
            }
            l0 = nextLength;
        }
        // Reached when the summed lengths fall short of l1, for example through float rounding. It
        // returns the end of the last segment examined and clears the cache.
        mCurrentIndex = 0;
        mCurrentLength = 0;
        return seg.interpolate(v, t, 1);
    }
    
    // Builds the points of a segment that starts at the end of the last one,
    // with a control point continuing along the last segment's direction.
    private UlVector3[] recalculatePoints(UlSegment seg, float tangentLength)
    {
        if (mSegments.size() > 0)
        {
            UlMath math = mMath;
            UlSegment prevSeg = mSegments.get(mSegments.size() - 1);
            // getPoint returns null for index -1, so when the previous segment has a single point,
            // p1 is null and no control point is added.
            UlVector3 p0 = prevSeg.getPoint(prevSeg.getPointsCount() - 1);
            UlVector3 p1 = prevSeg.getPoint(prevSeg.getPointsCount() - 2);
            ArrayList<UlVector3> points = new ArrayList<UlVector3>();
            if (p0 != null)
                points.add(p0);
            if (p1 != null)
            {
                UlVector3 t = new UlVector3();
                // t = p0 + (p0 - p1) * tangentLength. With p1 = (0,0,0), p0 = (1,0,0) and
                // tangentLength 0.5, the control point is (1.5,0,0).
                math.subtract(t, p0, p1);
                math.multiply(t, tangentLength, t);
                math.add(t, p0, t);
                points.add(t);
            }
            // seg's own points follow, so the rebuilt segment has two more points than seg, or one
            // more when the previous segment had a single point.
            for (int i = 0; i < seg.getPointsCount(); i++)
            {
                UlVector3 p = seg.getPoint(i);
                points.add(p);
            }
            return points.toArray(new UlVector3[points.size()]);
        }
        return null;
    }
}
