/*
 * Collects one match's counters (distance, coins, stars, explosions, fartings, popped balloons by
 * type) and five timed statistics, each keeping a short-lived value and score next to running
 * totals. The caller feeds the current time to every timed statistic through update, and adds
 * events to them between updates. The match score is built only from the timed totals. assign
 * copies another instance's state into this one, and clear resets everything for a new match.
 */
package it.pelnonex.boaris.flying.game;

import java.util.Arrays;

public class MatchStatistics {
	/**
	 * Base for a statistic whose current value lapses when no event arrives within mTimeout of the
	 * last one; subclasses reset their windowed fields in update once isExpired holds.
	 */
	public abstract class TimedStatistic {
		protected long mTime = 0;
		protected long mEventTime = 0;
		protected long mTimeout = 0;
		public TimedStatistic(long timeout) { mTimeout = timeout; }
		/**
		 * Strictly greater, so with timeout 200 and an event at 1000, update(1200) keeps the
		 * window and update(1201) expires it; after clear both times are 0, so it is not expired.
		 */
		public boolean isExpired() { return mTime > mEventTime + mTimeout; }
		public void update(long now) { mTime = now; }
		public void clear() { mTime = mEventTime = 0; }
		public long getTime() { return mTime; }
		public long getEventTime() { return mEventTime; }
		public abstract int getScore();
		public abstract int getTotalScore();
		public abstract int getValue();
		public abstract int getTotalValue();
		/**
		 * Copies only the clock fields; mTimeout stays as set by this instance's constructor.
		 */
		public void assign(TimedStatistic s) {
			mTime = s.mTime; mEventTime = s.mEventTime;
		}
	}
	/**
	 * Float-accumulating statistic: each add raises both the windowed and total value and score,
	 * and the getters truncate to int.
	 */
	public class ContinuousStatistic extends TimedStatistic {
		private float mValue = 0;
		private float mTotalValue = 0;
		private float mScore = 0;
		private float mTotalScore = 0;
		public ContinuousStatistic(long timeout) { super(timeout); }
		/**
		 * The event is stamped with the time from the last update, so update must run before add
		 * for the timeout to count from the current frame.
		 */
		public void add(float v, float s) {
			mValue += v;
			mScore += s;
			mTotalValue += v;
			mTotalScore += s;
			mEventTime = mTime;
		}
		@Override
		public void update(long now) {
			super.update(now);
			// Only the windowed value and score drop to zero; the totals keep growing across
			// windows.
			if (isExpired()) {
				mValue = mScore = 0;
			}
		}
		@Override
		public void clear() {
			super.clear();
			mValue = mTotalValue = mScore = mTotalScore = 0;
		}
		@Override
		public int getScore() { return (int)mScore; }
		@Override
		public int getTotalScore() { return (int)mTotalScore; }
		@Override
		public int getValue() { return (int)mValue; }
		@Override
		public int getTotalValue() { return (int)mTotalValue; }
		
		/**
		 * Throws ClassCastException if s is not a ContinuousStatistic.
		 */
		public void assign(TimedStatistic s) {
			super.assign(s);
			ContinuousStatistic cs = (ContinuousStatistic)s;
			mValue = cs.mValue;
			mScore = cs.mScore;
			mTotalValue = cs.mTotalValue;
			mTotalScore = cs.mTotalScore;
		}
	}
	/**
	 * Counting statistic: each increase adds one to the windowed and total count, while the
	 * windowed score holds only the latest score and the total score sums them all.
	 */
	public class PulsedStatistic extends TimedStatistic {
		private int mValue = 0;
		private int mTotalValue = 0;
		private int mScore = 0;
		private int mTotalScore = 0;
		public PulsedStatistic(long timeout) { super(timeout); }
		public void increase(int score) {
			mValue++;
			// Replaced, not added, so getScore reports the last pulse's score within the window.
			mScore = score;
			mTotalValue++;
			mTotalScore += score;
			mEventTime = mTime;
		}
		@Override
		public void update(long now) {
			super.update(now);
			if (isExpired()) mValue = mScore = 0;
		}
		@Override
		public void clear() {
			super.clear();
			mValue = mTotalValue = mScore = mTotalScore = 0;
		}
		@Override
		public int getScore() { return mScore; }
		@Override
		public int getTotalScore() { return mTotalScore; }
		@Override
		public int getValue() { return mValue; }
		@Override
		public int getTotalValue() { return mTotalValue; }
		
		public void assign(TimedStatistic s) {
			super.assign(s);
			// Throws ClassCastException if s is not a PulsedStatistic.
			PulsedStatistic ps = (PulsedStatistic)s;
			mValue = ps.mValue;
			mScore = ps.mScore;
			mTotalValue = ps.mTotalValue;
			mTotalScore = ps.mTotalScore;
		}
	}
	
	private long mTime = 0;
	private int mMeters = 0;
	private int mCoins = 0;
	private int mStars = 0;
	private int mExplosions = 0;
	private int mFartings = 0;
	/**
	 * Popped balloon counts indexed by balloon type; out-of-range types are ignored on add and
	 * read as 0.
	 */
	private int[] mBalloons = new int[7];
		
	/**
	 * Timeouts are in the same units as the time passed to update; a timeout of 0 expires the
	 * window on any later update.
	 */
	private ContinuousStatistic mAccuracy = new ContinuousStatistic(200);
	private ContinuousStatistic mOutOfRoad = new ContinuousStatistic(200);
	private ContinuousStatistic mHighSpeed = new ContinuousStatistic(200);
	private PulsedStatistic mThroughExplosions = new PulsedStatistic(500);
	private PulsedStatistic mLuckySavings = new PulsedStatistic(0);
	
	/**
	 * Stamps the current time on all five timed statistics and resets those whose window has
	 * lapsed.
	 */
	public void update(long time) {
		mAccuracy.update(time);
		mOutOfRoad.update(time);
		mHighSpeed.update(time);
		mThroughExplosions.update(time);
		mLuckySavings.update(time);
	}

	public void clear() {
		mTime = 0;
		mCoins = 0;
		mMeters = 0;
		mStars = 0;
		mExplosions = 0;
		mFartings = 0;
		
		mAccuracy.clear();
		mOutOfRoad.clear();
		mHighSpeed.clear();
		mThroughExplosions.clear();
		mLuckySavings.clear();
		
		Arrays.fill(mBalloons, 0);
	}
	
	public long getTime() {
		return mTime;
	}
	
	public void setTime(long time) {
		mTime = time;
	}
	
	public int getMeters() {
		return mMeters;
	}
	
	public void setMeters(int meters) {
		mMeters = meters;
	}
	
	public int getCoins() {
		return mCoins;
	}
	
	/**
	 * Plain coins plus the bonus, which is always 0 here.
	 */
	public int getEarnedCoins() {
		return getCoins()+getBonusCoins();
	}
	
	public int getBonusCoins() {
		return 0;
	}
	
	public int getPoppedBalloons(int balloonType) {
		return balloonType >= 0 && balloonType < mBalloons.length ? mBalloons[balloonType] : 0;
	}
	
	public void addPoppedBalloon(int balloonType) {
		if (balloonType >= 0 && balloonType < mBalloons.length) mBalloons[balloonType]++;
	}
	
	public void addCoins(int coins) {
		mCoins += coins;
	}
	
	public int getStars()
	{
		return mStars;
	}
	
	public void addStar() {
		mStars++;
	}
	
	public int getExplosions() {
		return mExplosions;
	}
	
	public void addExplosion() {
		mExplosions++;
	}
	
	public int getFartings() {
		return mFartings;
	}
	
	public void addFarting() {
		mFartings++;
	}
	
	public ContinuousStatistic getAccuracy() {
		return mAccuracy;
	}
	
	public ContinuousStatistic getOutOfRoad() {
		return mOutOfRoad;
	}
	
	public ContinuousStatistic getHighSpeed() {
		return mHighSpeed;
	}
	
	public PulsedStatistic getThroughExplosions() {
		return mThroughExplosions;
	}
	
	public PulsedStatistic getLuckySavings() {
		return mLuckySavings;
	}
	
	/**
	 * Sums only the five timed statistics' total scores; meters, coins, stars and balloons do not
	 * count.
	 */
	public int getScore() {
		return 0+
			mAccuracy.getTotalScore()+
			mOutOfRoad.getTotalScore()+
			mHighSpeed.getTotalScore()+
			mThroughExplosions.getTotalScore()+
			mLuckySavings.getTotalScore();
	}
	
	/**
	 * Copies every field of other, including all 7 balloon counts; the timed statistics keep their
	 * own timeouts.
	 */
	public void assign(MatchStatistics other) {
		mTime = other.mTime;
		mMeters = other.mMeters;
		mCoins = other.mCoins;
		mStars = other.mStars;
		mExplosions = other.mExplosions;
		mFartings = other.mFartings;
		mAccuracy.assign(other.mAccuracy);
		mOutOfRoad.assign(other.mOutOfRoad);
		mHighSpeed.assign(other.mHighSpeed);
		mLuckySavings.assign(other.mLuckySavings);
		mThroughExplosions.assign(other.mThroughExplosions);
		System.arraycopy(other.mBalloons, 0, mBalloons, 0, 7);
	}
}
