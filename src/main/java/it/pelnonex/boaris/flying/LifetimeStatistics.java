/*
 * Keeps nineteen long running totals for a player's whole history: coins, distances, times, ad
 * views, popped balloons and match events. Each total has get, set and add methods synchronized on
 * the instance. Whole records move through four bulk calls: assign copies another record, merge
 * combines two records field by field, sum rebuilds this record from a base record plus one
 * match's MatchStatistics, and clear zeroes everything. The last video ad time is the one field
 * that holds a timestamp instead of a count.
 */
package it.pelnonex.boaris.flying;

import it.pelnonex.boaris.flying.game.MatchStatistics;
import it.calleto.math.UlMath;

public class LifetimeStatistics
{
	private long mCoinsEarned;
	private long mCoinsSpent;
	private long mTraveledDistance;
	private long mHighSpeedDistance;
	private long mOutOfStripeDistance;
	private long mTimeInGame;
	private long mTimePlayed;
	private long mDoubleCoinsAds;
	private long mVideoAds;
	/**
	 * Holds the caller-supplied timestamp of the latest addVideoAd call, not a count; each call
	 * overwrites it, so an older timestamp passed later still replaces a newer one.
	 */
	private long mLastVideoAdTime;
	private long mPointBalloonsPopped;
	private long mHeartBalloonsPopped;
	private long mBombBalloonsPopped;
	private long mLightingBalloonsPopped;
	private long mFartings;
	private long mExplosions;
	private long mUnharmedExplosions;
	private long mLuckySavings;
	private long mStorms;

	
	/**
	 * Java already starts these fields at zero; clear applies the same reset to an instance that
	 * is in use.
	 */
	public LifetimeStatistics()
	{
		mCoinsEarned = 0;
		mCoinsSpent = 0;
		mTraveledDistance = 0;
		mHighSpeedDistance = 0;
		mOutOfStripeDistance = 0;
		mTimeInGame = 0;
		mTimePlayed = 0;
		mDoubleCoinsAds = 0;
		mVideoAds = 0;
		mLastVideoAdTime = 0;
		mPointBalloonsPopped = 0;
		mHeartBalloonsPopped = 0;
		mBombBalloonsPopped = 0;
		mLightingBalloonsPopped = 0;
		mFartings = 0;
		mExplosions = 0;
		mUnharmedExplosions = 0;
		mLuckySavings = 0;
		mStorms = 0;
	}

	public synchronized long getCoinsEarned()
	{
		return mCoinsEarned;
	}

	public synchronized void setCoinsEarned(long coins)
	{
		mCoinsEarned = coins;
	}

	/**
	 * Read and write happen under the instance lock, so concurrent adds through these synchronized
	 * methods are not lost. There is no range check: a negative amount lowers the total, and long
	 * arithmetic wraps past Long.MAX_VALUE. The other add methods that take an amount follow the
	 * same rule.
	 */
	public synchronized void addCoinsEarned(long coins)
	{
		mCoinsEarned+= coins;
	}

	public synchronized long getCoinsSpent()
	{
		return mCoinsSpent;
	}

	public synchronized void setCoinsSPent(long coins)
	{
		mCoinsSpent = coins;
	}

	public synchronized void addCoinsSpent(long coins)
	{
		mCoinsSpent+= coins;
	}

	public synchronized long getTraveledDistance()
	{
		return mTraveledDistance;
	}



	public synchronized void setTraveledDistance(long distance)
	{
		mTraveledDistance = distance;
	}



	public synchronized void addTraveledDistance(long distance)
	{
		mTraveledDistance+= distance;
	}



	public synchronized long getHighSpeedDistance()
	{
		return mHighSpeedDistance;
	}



	public synchronized void setHighSpeedDistance(long distance)
	{
		mHighSpeedDistance = distance;
	}



	public synchronized void addHighSpeedDistance(long distance)
	{
		mHighSpeedDistance+= distance;
	}



	public synchronized long getOutOfStripeDistance()
	{
		return mOutOfStripeDistance;
	}



	public synchronized void setOutOfStripeDistance(long distance)
	{
		mOutOfStripeDistance = distance;
	}



	public synchronized void addOutOfStripeDistance(long distance)
	{
		mOutOfStripeDistance+= distance;
	}

	public synchronized long getTimeInGame()
	{
		return mTimeInGame;
	}

	public synchronized void setTimeInGame(long time)
	{
		mTimeInGame = time;
	}

	public synchronized void addTimeInGame(long time)
	{
		mTimeInGame+= time;
	}

	public synchronized long getTimePlayed()
	{
		return mTimePlayed;
	}

	public synchronized void setTimePlayed(long time)
	{
		mTimePlayed = time;
	}

	public synchronized void addTimePlayed(long time)
	{
		mTimePlayed+= time;
	}



	public synchronized long getDoubleCoinsAds()
	{
		return mDoubleCoinsAds;
	}



	public synchronized void setDoubleCoinsAds(long ads)
	{
		mDoubleCoinsAds = ads;
	}



	/**
	 * Takes no amount, so each call counts exactly one double-coins ad, unlike the add methods
	 * that take an amount.
	 */
	public synchronized void addDoubleCoinsAd()
	{
		mDoubleCoinsAds++;
	}



	public synchronized long getVideoAds()
	{
		return mVideoAds;
	}



	public synchronized void setVideoAds(long ads)
	{
		mVideoAds = ads;
	}



	/**
	 * Increments the count and replaces the last ad time under one lock, so no other synchronized
	 * method runs between the two writes. Calls with timestamps 100 and then 90 raise the count by
	 * two and leave the time at 90.
	 */
	public synchronized void addVideoAd(long timestamp)
	{
		mVideoAds++;
		mLastVideoAdTime = timestamp;
	}



	public synchronized void setLastVideoAdTime(long time)
	{
		mLastVideoAdTime = time;
	}

	public synchronized long getLastVideoAdTime()
	{
		return mLastVideoAdTime;
	}

	public synchronized long getPointBalloonsPopped()
	{
		return mPointBalloonsPopped;
	}



	public synchronized void setPointBalloonsPopped(long balloons)
	{
		mPointBalloonsPopped = balloons;
	}



	public synchronized void addPointBalloonsPopped(long balloons)
	{
		mPointBalloonsPopped+= balloons;
	}



	public synchronized long getHeartBalloonsPopped()
	{
		return mHeartBalloonsPopped;
	}



	public synchronized void setHeartBalloonsPopped(long balloons)
	{
		mHeartBalloonsPopped = balloons;
	}



	public synchronized void addHeartBalloonsPopped(long balloons)
	{
		mHeartBalloonsPopped+= balloons;
	}



	public synchronized long getBombBalloonsPopped()
	{
		return mBombBalloonsPopped;
	}



	public synchronized void setBombBalloonsPopped(long balloons)
	{
		mBombBalloonsPopped = balloons;
	}



	public synchronized void addBombBalloonsPopped(long balloons)
	{
		mBombBalloonsPopped+= balloons;
	}



	public synchronized long getLightingBalloonsPopped()
	{
		return mLightingBalloonsPopped;
	}



	public synchronized void setLightingBalloonsPopped(long balloons)
	{
		mLightingBalloonsPopped = balloons;
	}



	public synchronized void addLightingBalloonsPopped(long balloons)
	{
		mLightingBalloonsPopped+= balloons;
	}



	public synchronized long getFartings()
	{
		return mFartings;
	}



	public synchronized void setFartings(long fartings)
	{
		mFartings = fartings;
	}



	public synchronized void addFartings(long fartings)
	{
		mFartings+= fartings;
	}

	public synchronized long getExplosions()
	{
		return mExplosions;
	}



	public synchronized void setExplosions(long explosions)
	{
		mExplosions = explosions;
	}



	public synchronized void addExplosions(long explosions)
	{
		mExplosions+= explosions;
	}

	public synchronized long getUnharmedExplosions()
	{
		return mUnharmedExplosions;
	}



	public synchronized void setUnharmedExplosions(long explosions)
	{
		mUnharmedExplosions = explosions;
	}



	public synchronized void addUnharmedExplosions(long explosions)
	{
		mUnharmedExplosions+= explosions;
	}



	public synchronized long getLuckySavings()
	{
		return mLuckySavings;
	}



	public synchronized void setLuckySavings(long lucky_savings)
	{
		mLuckySavings = lucky_savings;
	}



	public synchronized void addLuckySavings(long lucky_savings)
	{
		mLuckySavings+= lucky_savings;
	}



	public synchronized long getStorms()
	{
		return mStorms;
	}



	public synchronized void setStorms(long storms)
	{
		mStorms = storms;
	}



	public synchronized void addStorms(long storms)
	{
		mStorms+= storms;
	}

	/**
	 * Overwrites all nineteen fields with the values in stats, the last video ad time included;
	 * stats must not be null and is left unchanged.
	 */
	public void assign(LifetimeStatistics stats) 
	{
		mCoinsEarned = stats.mCoinsEarned;
		mCoinsSpent = stats.mCoinsSpent;
		mTraveledDistance = stats.mTraveledDistance;
		mHighSpeedDistance = stats.mHighSpeedDistance;
		mOutOfStripeDistance = stats.mOutOfStripeDistance;
		mTimeInGame = stats.mTimeInGame;
		mTimePlayed = stats.mTimePlayed;
		mDoubleCoinsAds = stats.mDoubleCoinsAds;
		mVideoAds = stats.mVideoAds;
		mLastVideoAdTime = stats.mLastVideoAdTime;
		mPointBalloonsPopped = stats.mPointBalloonsPopped;
		mHeartBalloonsPopped = stats.mHeartBalloonsPopped;
		mBombBalloonsPopped = stats.mBombBalloonsPopped;
		mLightingBalloonsPopped = stats.mLightingBalloonsPopped;
		mFartings = stats.mFartings;
		mExplosions = stats.mExplosions;
		mUnharmedExplosions = stats.mUnharmedExplosions;
		mLuckySavings = stats.mLuckySavings;
		mStorms = stats.mStorms;
	}

	/**
	 * Combines this record with stats one field at a time and stores in this object what
	 * UlMath.max returns for each pair; stats is left unchanged. Every field, including the last
	 * video ad time, goes through the same call, so no totals are added together here.
	 */
	public void merge(LifetimeStatistics stats) 
	{
		mCoinsEarned = UlMath.max(mCoinsEarned, stats.mCoinsEarned);
		mCoinsSpent = UlMath.max(mCoinsSpent, stats.mCoinsSpent);
		mTraveledDistance = UlMath.max(mTraveledDistance, stats.mTraveledDistance);
		mHighSpeedDistance = UlMath.max(mHighSpeedDistance, stats.mHighSpeedDistance);
		mOutOfStripeDistance = UlMath.max(mOutOfStripeDistance, stats.mOutOfStripeDistance);
		mTimeInGame = UlMath.max(mTimeInGame, stats.mTimeInGame);
		mTimePlayed = UlMath.max(mTimePlayed, stats.mTimePlayed);
		mDoubleCoinsAds = UlMath.max(mDoubleCoinsAds, stats.mDoubleCoinsAds);
		mVideoAds = UlMath.max(mVideoAds, stats.mVideoAds);
		mLastVideoAdTime = UlMath.max(mLastVideoAdTime, stats.mLastVideoAdTime);
		mPointBalloonsPopped = UlMath.max(mPointBalloonsPopped, stats.mPointBalloonsPopped);
		mHeartBalloonsPopped = UlMath.max(mHeartBalloonsPopped, stats.mHeartBalloonsPopped);
		mBombBalloonsPopped = UlMath.max(mBombBalloonsPopped, stats.mBombBalloonsPopped);
		mLightingBalloonsPopped = UlMath.max(mLightingBalloonsPopped, stats.mLightingBalloonsPopped);
		mFartings = UlMath.max(mFartings, stats.mFartings);
		mExplosions = UlMath.max(mExplosions, stats.mExplosions);
		mUnharmedExplosions = UlMath.max(mUnharmedExplosions, stats.mUnharmedExplosions);
		mLuckySavings = UlMath.max(mLuckySavings, stats.mLuckySavings);
		mStorms = UlMath.max(mStorms, stats.mStorms);
	}

	/**
	 * Each listed field becomes the base value from stats plus the matching figure from mstat, so
	 * repeating the call with the same stats gives the same result instead of counting the match
	 * twice. Each line reads a field of stats before writing the same field here, so stats may be
	 * this object; the match is then added on top. Coins spent, time in game, ad counts and the
	 * last video ad time are not assigned and keep this object's current values.
	 */
	public void sum(LifetimeStatistics stats, MatchStatistics mstat) 
	{
		mCoinsEarned = stats.mCoinsEarned + mstat.getCoins();
		mTraveledDistance = stats.mTraveledDistance + mstat.getMeters();
		// For high speed, out of road, through explosions and lucky savings, mstat returns
		// objects, and their getTotalValue supplies the amount added.
		mHighSpeedDistance = stats.mHighSpeedDistance + mstat.getHighSpeed().getTotalValue();
		mOutOfStripeDistance = stats.mOutOfStripeDistance + mstat.getOutOfRoad().getTotalValue();
		mTimePlayed = stats.mTimePlayed + mstat.getTime();
		// The getPoppedBalloons index picks the balloon kind: 1 feeds point balloons, 3 heart, 2
		// bomb and 5 lighting. For example, a base of 40 and getPoppedBalloons(1) of 7 store 47.
		mPointBalloonsPopped = stats.mPointBalloonsPopped + mstat.getPoppedBalloons(1);
		mHeartBalloonsPopped = stats.mHeartBalloonsPopped + mstat.getPoppedBalloons(3);
		mBombBalloonsPopped = stats.mBombBalloonsPopped + mstat.getPoppedBalloons(2);
		mLightingBalloonsPopped = stats.mLightingBalloonsPopped + mstat.getPoppedBalloons(5);
		mFartings = stats.mFartings + mstat.getFartings();
		mExplosions = stats.mExplosions + mstat.getExplosions();
		mUnharmedExplosions = stats.mUnharmedExplosions + mstat.getThroughExplosions().getTotalValue();
		mLuckySavings = stats.mLuckySavings + mstat.getLuckySavings().getTotalValue();
		mStorms = stats.mStorms + mstat.getPoppedBalloons(5);
	}

	/**
	 * Zeroes all nineteen fields, matching the constructor's starting state, so a cleared record
	 * merges and sums like a new one.
	 */
	public void clear() 
	{
		mCoinsEarned = 0;
		mCoinsSpent = 0;
		mTraveledDistance = 0;
		mHighSpeedDistance = 0;
		mOutOfStripeDistance = 0;
		mTimeInGame = 0;
		mTimePlayed = 0;
		mDoubleCoinsAds = 0;
		mVideoAds = 0;
		mLastVideoAdTime = 0;
		mPointBalloonsPopped = 0;
		mHeartBalloonsPopped = 0;
		mBombBalloonsPopped = 0;
		mLightingBalloonsPopped = 0;
		mFartings = 0;
		mExplosions = 0;
		mUnharmedExplosions = 0;
		mLuckySavings = 0;
		mStorms = 0;
	}
}
