package it.calleto.application;

import android.os.SystemClock;

/**
 * @class UlTimer
 *
 * The timer and statistics (FPS) class.<br>
 * This class uses the Android's "uptimeMillis" to get the current system time. The "uptimeMillis" returns the
 * milliseconds since boot, not counting time spent in deep sleep.
 */
public class UlTimer
{
    /** @var MULTIPLIER_MILLISECONDS (1.0f) */
    public static final float MULTIPLIER_MILLISECONDS = 1.0f;
    /** @var MULTIPLIER_SECONDS (0.001f) */
    public static final float MULTIPLIER_SECONDS = 0.001f;

    /**
     * Must be greater than zero, since update divides by it.
     */
    private long mStatisticsRefreshRate = 1000;

    /**
     * Until reset is called, this and mStartTime are 0, so the first update reports a frame time
     * and elapsed time equal to the full uptime.
     */
    private long mLastUpdate = 0;

    private long mSystemTime  = 0;
    private long mStartTime   = 0;
    private long mFrameTime   = 0;
    private long mElapsedTime = 0;

    private long mStatisticsTime = 0;
    private long mFrameCounter   = 0;
    private float mFPS           = 0.0f;

    /**
     * This method resets the timer and the statistics.
     */
    public final void reset()
    {
        mLastUpdate = mStartTime = mStatisticsTime = mSystemTime = SystemClock.uptimeMillis();

        mFrameCounter = 0;
        mFPS          = 0.0f;

        mFrameTime = mElapsedTime = 0;
    }

    /**
     * The update method calculates the delta time between two frames, then it waits more than
     * "mStatisticsRefreshRate" milliseconds before updating the statistics variables, for example the FPS.
     * <br>
     * In the wait periods the FPS is not updated, it keeps the value previously calculated.
     */
    public void update()
    {
        mSystemTime = SystemClock.uptimeMillis();

        mFrameTime   = mSystemTime - mLastUpdate;
        mElapsedTime = mSystemTime - mStartTime;

        ++mFrameCounter;
        mStatisticsTime += mFrameTime;

        // The check is strictly greater, so exactly one refresh period of accumulated time does
        // not yet refresh the FPS.
        if(mStatisticsTime > mStatisticsRefreshRate)
        {
            // Example: rate 1000, accumulated 2500 ms and 60 frames gives multiplier 2, a 500 ms
            // remainder kept for the next period, and FPS 30.
            long multiplier = mStatisticsTime / mStatisticsRefreshRate;
            mStatisticsTime %= mStatisticsRefreshRate;

            // This is frames per refresh period, which equals frames per second only while the
            // rate is 1000 ms.
            mFPS = (float)mFrameCounter / multiplier;

            mFrameCounter = 0;
        }

        mLastUpdate = mSystemTime;
    }

    /**
     * Returns the elapsed time, in milliseconds, from boot to the last "update" call.
     *
     * @return The elapsed time from boot to the last "update" call.
     */
    public long getSystemTime()
    {
        return mSystemTime;
    }

    /**
     * Returns the elapsed time, in milliseconds, from boot to the last "update" call, adding the
     * given "time" offset.
     *
     * @param time [I] is the time offset in milliseconds
     *
     * @return The elapsed time from boot to the last "update" call.
     */
    public long getSystemTime(/* In */ long time)
    {
        return mSystemTime + time;
    }

    /**
     * Returns the elapsed time, in milliseconds, from the last "reset" call to the last "update" call.
     *
     * @note The maximum value of "mElapsedTime" is not bounded but is good to remember that it increases by 1 every
     *       millisecond.
     *
     * @return The elapsed time from the last "reset" call to the last "update" call.
     */
    public long getElapsedTime()
    {
        return mElapsedTime;
    }

    /**
     * Returns the elapsed time, in milliseconds, from the previous "update" call to the last one.
     *
     * @return The elapsed time, in milliseconds, from the previous "update" call to the last one.
     */
    public long getFrameTime()
    {
        return mFrameTime;
    }

    public float getSystemTime(/* In */ float multiplier)
    {
        // A float holds whole milliseconds exactly only up to 2^24 (16,777,216 ms). Larger uptimes
        // are rounded.
        return mSystemTime*multiplier;
    }

    public float getElapsedTime(/* In */ float multiplier)
    {
        return mElapsedTime*multiplier;
    }

    public float getFrameTime(/* In */ float multiplier)
    {
        return mFrameTime*multiplier;
    }

    public float getFPS()
    {
        return mFPS;
    }

    public long getStatisticsRefreshRate()
    {
        return mStatisticsRefreshRate;
    }

    public void setStatisticsRefreshRate(/* In */ long nMillisecondsRefreshRate)
    {
        mStatisticsRefreshRate = nMillisecondsRefreshRate;
    }

    public static long convertToMilliseconds(/* In */ float fSeconds)
    {
        // The cast truncates toward zero, so 0.0015f seconds gives 1 ms.
        return (long)(fSeconds*1000.0f);
    }

    public static float convertToSeconds(/* In */ long nMilliseconds)
    {
        return nMilliseconds * MULTIPLIER_SECONDS;
    }
}
