/*
 * Holds constants for rewarded videos: reward type codes, a 7,200,000 ms (two-hour) delay, and a
 * 250-coin reward.
 */
package it.pelnonex.boaris.flying.game;

public class RewardedVideo  
{
	public static final int REWARD_TYPE_UNDEFINED = 0;
	public static final int REWARD_TYPE_COINS     = 1;
	public static final int REWARD_TYPE_DOUBLE    = 2;// double level reward

	public static final long REWARD_DELAY_MS = 7200000L;       // two hours
	public static final int  REWARD_COINS    = 250;
}
