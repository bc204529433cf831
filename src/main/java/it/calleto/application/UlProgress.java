package it.calleto.application;

/**
 * @class UlProgress
 *
 * This class contains the progress of an operation.
 */
public class UlProgress {
    private int mMin;
    private int mMax;
    private int mValue;

    private String mAction = null;

    private boolean mCompleted = false;

    /**
     * @brief UlProgress
     *
     * Construct the object starting the progress from min (0%) to max (100%).
     *
     * @param min [I] the initial value of the progress bar.
     * @param max [I] the last value of the progress bar.
     */
    public UlProgress(int min, int max) {
        // Min is not checked against max. With min equal to max, getPercentage divides zero by
        // zero.
        mMin = min;
        mMax = max;

        mValue = min;
    }

    /**
     * @brief UlProgress
     *
     * Construct the object starting the progress from 0 (0%) to 100 (100%).
     */
    public UlProgress() {
        this(0, 100);
    }

    /**
     * @brief report
     *
     * Update the progress.
     *
     * @param value     [I] the value of the progress, from min to max.
     * @param action    [I] a description of the operation currently in progress.
     * @param completed [I] TRUE if the operation is completed, FALSE otherwise.
     */
    public void report(int value, String action, boolean completed) {
        // Out-of-range values are clamped. With min 0 and max 100, report(150, ...) stores 100 and
        // report(-5, ...) stores 0.
        if (value < mMin)
            mValue = mMin;
        else if (value > mMax)
            mValue = mMax;
        else
            mValue = value;

        mAction = action;

        mCompleted = completed;
    }

    /**
     * @brief getPercentage
     *
     * This method calculates the percentage of the progress (0-100).
     *
     * @return The percentage of the progress.
     */
    public int getPercentage() {
        // Example: min 20, max 70, value 45 gives 25 / 50 * 100 = 50. With min equal to max, 0f /
        // 0 is NaN and Math.round returns 0.
        return Math.round(((float) (mValue - mMin) / (mMax - mMin)) * 100.0f);
    }

    /**
     * @brief getMin
     *
     * Minimum progress value.
     *
     * @return The minimum progress value.
     */
    public int getMin() {
        return mMin;
    }

    /**
     * @brief getMax
     *
     * Maximum progress value.
     *
     * @return The maximum progress value.
     */
    public int getMax() {
        return mMax;
    }

    /**
     * @brief getValue
     *
     * Current value of the progress.
     *
     * @return The current value of the progress.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * @brief getAction
     *
     * Current action in progress.
     *
     * @return The current action.
     */
    public String getAction() {
        return mAction;
    }

    /**
     * @brief isCompleted
     *
     * The current operation is completed.
     *
     * @return TRUE if the progress is completed, FALSE otherwise.
     */
    public boolean isCompleted() {
        return mCompleted;
    }
}
