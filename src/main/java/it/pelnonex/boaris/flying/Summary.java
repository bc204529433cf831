/*
 * Collects the outcome of one match: the location played, its statistics, the record and high
 * score stored before the match, a result code, and whether the next location was unlocked. The
 * record and high-score getters compare this match with those stored values. clear and assign
 * reset or copy every field at once, so a single instance can be reused from match to match.
 */
package it.pelnonex.boaris.flying;

import it.pelnonex.boaris.flying.game.MatchStatistics;
import it.calleto.math.UlMath;

public class Summary {

    /**
     * Created once and never replaced. setMatchStatistics and assign write into this instance
     * through its assign method, and getMatchSatistics hands out this same object, so changes made
     * through it show in the summary.
     */
    private MatchStatistics mStatistics = new MatchStatistics();
    private int mLocationId = 0;
    private int mPreviousRecord = 0;
    private int mPreviousHighScore = 0;
    /**
     * Starts pending and is meant to hold one of the MATCH_RESULT constants, but setResult stores
     * any int without checking it.
     */
    private int mResult = MATCH_RESULT_PENDING;
    private boolean mNextLocationUnlocked = false;

    public static final int MATCH_RESULT_PENDING = 0;
    public static final int MATCH_RESULT_LEVEL_COMPLETED = 1;
    public static final int MATCH_RESULT_LEVEL_FAILED = -1;

    public void setLocationId(int locationId) {
        mLocationId = locationId;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public void setMatchStatistics(MatchStatistics statistics) {
        mStatistics.assign(statistics);
    }

    public MatchStatistics getMatchSatistics() {
        return mStatistics;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public int getResult() {
        return mResult;
    }

    public void setPreviousRecord(int record) {
        mPreviousRecord = record;
    }

    public int getPreviousRecord() {
        return mPreviousRecord;
    }

    public void setPreviousHighScore(int highScore) {
        mPreviousHighScore = highScore;
    }

    public int getPreviousHighScore() {
        return mPreviousHighScore;
    }

    public int getRecord() {
        return UlMath.max(mPreviousRecord, mStatistics.getMeters());
    }

    public int getHighScore() {
        return UlMath.max(mPreviousHighScore, mStatistics.getScore());
    }

    /**
     * The comparison is strictly greater. With a previous record of 1200, a match of 1500 meters
     * gives true and getRecord reports 1500; exactly 1200 meters gives false, and getRecord stays
     * at 1200.
     */
    public boolean isNewRecord() {
        return mStatistics.getMeters() > mPreviousRecord;
    }

    public boolean isNewHighScore() {
        return mStatistics.getScore() > mPreviousHighScore;
    }

    public void setNextLocationUnlocked(boolean nextLocationUnlocked) {
        mNextLocationUnlocked = nextLocationUnlocked;
    }

    public boolean isNextLocationUnlocked() {
        return mNextLocationUnlocked;
    }

    public void clear() {
        mResult = MATCH_RESULT_PENDING;
        mLocationId = 0;
        mPreviousRecord = 0;
        mPreviousHighScore = 0;
        mStatistics.clear();
        mNextLocationUnlocked = false;
    }

    public void assign(Summary summary) {
        mResult = summary.mResult;
        mLocationId = summary.mLocationId;
        mNextLocationUnlocked = summary.mNextLocationUnlocked;
        mPreviousRecord = summary.mPreviousRecord;
        mPreviousHighScore = summary.mPreviousHighScore;
        mStatistics.assign(summary.mStatistics);
    }

}
