/*
 * Describes a fixed set of game achievements through parallel static tables indexed by achievement
 * id, holding identifier, hidden flag, step count, reward and English and Italian text. Each
 * instance wraps one id and tracks a status that evaluate only ever raises. It first reads flags
 * stored in a Cloud, then falls back to a progress value computed from Cloud data or
 * LifetimeStatistics and compared against the step count. Static getters guard every table lookup
 * with a range check and return null, 0 or true for ids outside the tables. createAll builds the
 * visible achievements by creating ids upward from 0 until create first returns null.
 */
package it.pelnonex.boaris.flying.game;

import it.pelnonex.boaris.flying.Cloud;
import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.LifetimeStatistics;
import it.calleto.math.UlMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An id is valid only while it indexes all the parallel tables, so adding an achievement means
 * appending one entry to each table at the same position.
 */
public class Achievement
{
	// Achievements identifiers
	public static final int ACHIEVEMENT_I_BELIEVE_I_CAN_FLY_ID = 0;
	public static final int ACHIEVEMENT_MARATHON_BOAR_ID = 1;
	public static final int ACHIEVEMENT_ROUTE_66_ID = 2;
	public static final int ACHIEVEMENT_ROUND_THE_WORLD_ID = 3;
	public static final int ACHIEVEMENT_ROOKIE_POPPER_ID = 4;
	public static final int ACHIEVEMENT_EXPERT_POPPER_ID = 5;
	public static final int ACHIEVEMENT_DEFINITIVE_POPPER_ID = 6;
	public static final int ACHIEVEMENT_BOAR_IN_LOVE_ID = 7;
	public static final int ACHIEVEMENT_FARTBOAR_ID = 8;
	public static final int ACHIEVEMENT_BOMBER_BOAR_ID = 9;
	public static final int ACHIEVEMENT_STUNTBOAR_ID = 10;
	public static final int ACHIEVEMENT_LUCKY_BOAR_ID = 11;
	public static final int ACHIEVEMENT_THE_JOURNEY_ID = 12;
	public static final int ACHIEVEMENT_ROCKERBOAR_ID = 13;
	public static final int ACHIEVEMENT_THE_DANDY_ID = 14;
	public static final int ACHIEVEMENT_THE_COLLECTOR_ID = 15;
	
	// Achievement identifiers
	private static final String ACHIEVEMENT_IDENTIFIER[] =
		{
			"YOUR_ACHIEVEMENT_ID_0",
			"YOUR_ACHIEVEMENT_ID_1",
			"YOUR_ACHIEVEMENT_ID_2",
			"YOUR_ACHIEVEMENT_ID_3",
			"YOUR_ACHIEVEMENT_ID_4",
			"YOUR_ACHIEVEMENT_ID_5",
			"YOUR_ACHIEVEMENT_ID_6",
			"YOUR_ACHIEVEMENT_ID_7",
			"YOUR_ACHIEVEMENT_ID_8",
			"YOUR_ACHIEVEMENT_ID_9",
			"YOUR_ACHIEVEMENT_ID_10",
			"YOUR_ACHIEVEMENT_ID_11",
			"YOUR_ACHIEVEMENT_ID_12",
			"YOUR_ACHIEVEMENT_ID_13",
			"YOUR_ACHIEVEMENT_ID_14",
			"ACHIEVEMENT_THE_COLLECTOR_ID"
		};
	
	// Achievements hidden status
	private static final boolean ACHIEVEMENT_HIDDEN[] =
		{
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			false,
			true
		};
	
	// Achievement steps
	private static final int ACHIEVEMENT_STEPS[] =
		{
			1,
			100,
			100,
			100,
			100,
			100,
			100,
			100,
			100,
			100,
			100,
			100,
			100,
			1,
			100,
			100
		};
	
	// Achievement rewards
	private static final int ACHIEVEMENT_REWARD[] =
		{
			500,
			500,
			1500,
			5000,
			500,
			1000,
			2000,
			2000,
			5000,
			1500,
			2000,
			2500,
			10000,
			2000,
			1500,
			10000
		};
	
	// Achievements titles
	private static final String ACHIEVEMENT_TITLE_EN[] =
		{
			"I BELIEVE I CAN FLY",
			"MARATHON BOAR",
			"ROUTE 66",
			"ROUND THE WORLD",
			"ROOKIE POPPER",
			"EXPERT POPPER",
			"DEFINITIVE POPPER",
			"BOAR IN LOVE",
			"WINDY BOAR",
			"BOMBERBOAR",
			"STUNTBOAR",
			"LUCKY BOAR",
			"THE JOURNEY",
			"ROCKERBOAR",
			"THE DANDY",
			"THE COLLECTOR"
		};
	
	/**
	 * Chosen over the English table by getTitle only when the locale equals Locale.ITALIAN.
	 */
	private static final String ACHIEVEMENT_TITLE_IT[] =
		{
			"I BELIEVE I CAN FLY",
			"MARATONETA",
			"ROUTE 66",
			"GIRO DEL MONDO",
			"SCOPPIATORE IN ERBA",
			"SCOPPIATORE ESPERTO",
			"SCOPPIATORE DEFINITIVO",
			"CINGHIALE INNAMORATO",
			"CINGHIALE VENTOSO",
			"BOMBERBOAR",
			"STUNTBOAR",
			"CINGHIALE FORTUNATO",
			"IL VIAGGIO",
			"ROCKERBOAR",
			"DAMERINO",
			"IL COLLEZZIONISTA"
		};
	
	// Achievements details
	private static final String ACHIEVEMENT_DESCRIPTION_EN[] =
		{
			"LEARN TO FLY LIKE A REAL BOAR",
			"FLY FOR 42 195 M.",
			"FLY FOR 3 940 KM.",
			"FLY FOR 40 075 KM.",
			"POP 1 000 BALLOONS",
			"POP 10 000 BALLOONS",
			"POP 100 000 BALLOONS",
			"POP 100 000 HEARTS BALLONS",
			"MAXIMIZE YOUR SUPERBREEZE SKILL",
			"EXPLODE 1 983 BOMBS",
			"PASS UNHARMED THROUGH 2 766 EXPLOSIONS",
			"GET 2 645 LUCKY SAVINGS",
			"REACH THE HIGHEST SKIES WITH BOARIS.",
			"GET AN ESTATE OF 1 000 000 BALLOONS",
			"GET 10 POWERUPS",
			"GET ALL COLLECTABLE BALLOONS"
		};
	
	/**
	 * Selected the same way as the Italian titles, by getDesc.
	 */
	private static final String ACHIEVEMENT_DESCRIPTION_IT[] =
		{
			"IMPARA A VOLARE COME UN VERO CINGHIALE",
			"VOLA PER 42 195 M.",
			"VOLA PER 3 940 KM.",
			"VOLA PER 40 075 KM.",
			"FAI SCOPPIARE 1 000 PALLONCINI",
			"FAI SCOPPIARE 10 000 PALLONCINI",
			"FAI SCOPPIARE 100 000 PALLONCINI",
			"FAI SCOPPIARE 100 000 PALLONCINI CUORE",
			"MASSIMIZZA IL TUO SUPER VENTICELLO",
			"FAI ESPLODERE 1 983 BOMBE",
			"PASSA ILLESO ATTRAVERSO 2 766 ESPLOSIONI",
			"SALVATI AL LIMITE 2 645 VOLTE",
			"RAGGIUNGI I CIELI PIU' ALTI CON BOARIS",
			"OTTIENI UN PATRIMONIO DI 1 000 000 DI PALLONCINI",
			"OTTIENI 10 POTENZIAMENTI",
			"OTTIENI TUTTI I PALLONCINI COLLEZZIONABILI"
		};
	
	// Achievement status
	public static final int ACHIEVEMENT_STATUS_UNDEFINED = -1;
	/**
	 * Statuses are ordered numerically, and evaluate(Cloud) relies on that order to move a status
	 * only forward.
	 */
	public static final int ACHIEVEMENT_STATUS_IN_PROGRESS = 0;
	public static final int ACHIEVEMENT_STATUS_ACCOMPLISHED = 1;
	public static final int ACHIEVEMENT_STATUS_COMPLETED = 2;
	public static final int ACHIEVEMENT_STATUS_REWARDED = 3;
	/**
	 * Returned by getSteps for ids outside the step table; a steps value of 1 marks a single-step
	 * achievement whose progress is 0 or 1.
	 */
	public static final int ACHIEVEMENT_STEPS_UNDEFINED = 0;
	public static final int ACHIEVEMENT_STEPS_SINGLE = 1;
	
	private int mId = 0;
	/**
	 * Starts below every status evaluate(Cloud) can compute, so the first evaluate(Cloud) call
	 * always returns true.
	 */
	private int mStatus = ACHIEVEMENT_STATUS_UNDEFINED;
	
	public Achievement(int achievement_id)
	{
		mId = achievement_id;
	}
	
	public int getId()
	{
		return mId;
	}
	
	public String getIdentifier()
	{
		return getIdentifier(mId);
	}
	
	public String getTitle(Locale locale)
	{
		return getTitle(mId, locale);
	}
	
	public String getDesc(Locale locale)
	{
		return getDesc(mId, locale);
	}
	
	public int getReward()
	{
		return getReward(mId);
	}
	
	public int getSteps()
	{
		return getSteps(mId);
	}
	
	public int getProgress(Cloud cloud)
	{
		return getProgress(mId, cloud);
	}
	
	public boolean isIncremental()
	{
		return isIncremental(mId);
	}
	
	public int getStatus()
	{
		return mStatus;
	}
	
	public boolean evaluate(Cloud cloud)
	{
		int status = ACHIEVEMENT_STATUS_IN_PROGRESS;
		
		// Checked from the highest status down, so when several flags are set the highest one
		// wins.
		if (cloud.isAchievementRewarded(mId))
			status = ACHIEVEMENT_STATUS_REWARDED;
		else if (cloud.isAchievementCompleted(mId))
			status = ACHIEVEMENT_STATUS_COMPLETED;
		else if (cloud.isAchievementAccomplished(mId))
			status = ACHIEVEMENT_STATUS_ACCOMPLISHED;
		
		// Only an increase is stored; a lower computed status, for instance in progress while the
		// instance is already accomplished, leaves mStatus unchanged.
		if (status > mStatus)
		{
			mStatus = status;
			return true;
		}
		
		// When the cloud flags do not raise the status, the progress computed from the cloud may
		// still move in progress to accomplished.
		return evaluate(getProgress(mId, cloud));
	}
	
	public boolean evaluate(LifetimeStatistics lifetime)
	{
		// Uses only the lifetime counters, so ids handled solely through Cloud data (0, 8, 12, 13,
		// 14) get progress 0 here and are never accomplished by this call.
		return evaluate(getProgress(mId, lifetime));
	}
	
	private boolean evaluate(int progress)
	{
		boolean status_changed = false;
		
		// Promotes undefined so an instance evaluated first through statistics can still be
		// accomplished in this same call.
		if (mStatus == ACHIEVEMENT_STATUS_UNDEFINED)
			mStatus = ACHIEVEMENT_STATUS_IN_PROGRESS;
		
		if (mStatus == ACHIEVEMENT_STATUS_IN_PROGRESS)
		{
			// For a 100-step achievement a progress of 100 or more accomplishes it; a status
			// already accomplished or higher is never changed here.
			if (progress >= getSteps())
			{
				mStatus = ACHIEVEMENT_STATUS_ACCOMPLISHED;
				status_changed = true;
			}
		}
		
		return status_changed;
	}
	
	/**
	 * Returns null both for hidden ids and for ids beyond the tables, since isHidden reports true
	 * outside the range.
	 */
	public static Achievement create(int achievement_id)
	{
		if (!isHidden(achievement_id) && getIdentifier(achievement_id) != null)
			return new Achievement(achievement_id);
		else
			return null;
	}
	
	public static Achievement[] createAll()
	{
		List<Achievement> achievement_list = new ArrayList<>();
		// Has no bound of its own and ends at the first id create rejects; with the tables shown
		// id 15 is hidden, so the result holds ids 0 to 14 in id order.
		for (int i = 0; ; i++)
		{
			Achievement achievement = create(i);
			if (achievement != null)
				achievement_list.add(achievement);
			
			if (achievement == null)
				break;
		}
		
		return achievement_list.toArray(new Achievement[achievement_list.size()]);
	}
	
	public static String getIdentifier(int achievement_id)
	{
		// Negative or too-large ids give null instead of an ArrayIndexOutOfBoundsException; every
		// static getter uses the same guard.
		return achievement_id >= 0 && achievement_id < ACHIEVEMENT_IDENTIFIER.length
			? ACHIEVEMENT_IDENTIFIER[achievement_id] : null;
	}
	
	public static boolean isHidden(int achievement_id)
	{
		// Out-of-range ids count as hidden, which is what stops createAll and makes both
		// getProgress overloads return 0 for them.
		return achievement_id >= 0 && achievement_id < ACHIEVEMENT_HIDDEN.length
				? ACHIEVEMENT_HIDDEN[achievement_id] : true;
	}
	
	public static boolean isIncremental(int achievement_id)
	{
		// Only ids 0 and 13 have one step, so every other id in range is incremental; out-of-range
		// ids get 0 steps and are not.
		return getSteps(achievement_id) > 1;
	}
	
	public static int getSteps(int achievement_id)
	{
		return achievement_id >= 0 && achievement_id < ACHIEVEMENT_STEPS.length
			? ACHIEVEMENT_STEPS[achievement_id] : ACHIEVEMENT_STEPS_UNDEFINED;
	}
	
	/**
	 * Progress is accumulated as a long and narrowed to int on return; ids without a case here,
	 * and hidden ids, yield 0.
	 */
	public static int getProgress(int achievement_id, LifetimeStatistics lifetime)
	{
		long progress = 0L;
		if (!isHidden(achievement_id))
		{
			switch (achievement_id)
			{
			case ACHIEVEMENT_MARATHON_BOAR_ID:
				// The distance targets are divided by 1000 before use: 42196000 / 1000 gives
				// 42196, and the next two cases give 3940000 and 40075000.
				progress = UlMath.percentage(lifetime.getTraveledDistance(),
						42196000L / 1000, true);
				break;
			case ACHIEVEMENT_ROUTE_66_ID:
				progress = UlMath.percentage(lifetime.getTraveledDistance(),
						3940000000L / 1000, true);
				break;
			case ACHIEVEMENT_ROUND_THE_WORLD_ID:
				progress = UlMath.percentage(lifetime.getTraveledDistance(),
						40075000000L / 1000, true);
				break;
			case ACHIEVEMENT_ROOKIE_POPPER_ID:
				// Each counter is passed with its target to UlMath.percentage, and evaluate
				// compares the result with the step count of 100 for these ids.
				progress = UlMath.percentage(lifetime.getPointBalloonsPopped(),
						1000L, true);
				break;
			case ACHIEVEMENT_EXPERT_POPPER_ID:
				progress = UlMath.percentage(lifetime.getPointBalloonsPopped(),
						10000L, true);
				break;
			case ACHIEVEMENT_DEFINITIVE_POPPER_ID:
				progress = UlMath.percentage(lifetime.getPointBalloonsPopped(),
						100000L, true);
				break;
			case ACHIEVEMENT_BOAR_IN_LOVE_ID:
				progress = UlMath.percentage(lifetime.getHeartBalloonsPopped(),
						100000L, true);
				break;
			case ACHIEVEMENT_BOMBER_BOAR_ID:
				progress = UlMath.percentage(lifetime.getBombBalloonsPopped(),
						1983L, true);
				break;
			case ACHIEVEMENT_STUNTBOAR_ID:
				progress = UlMath.percentage(lifetime.getUnharmedExplosions(),
						2766L, true);
				break;
			case ACHIEVEMENT_LUCKY_BOAR_ID:
				progress = UlMath.percentage(lifetime.getLuckySavings(),
						2645L, true);
				break;
			}
		}
		return (int)progress;
	}
	
	/**
	 * Covers the ids that need Cloud state and hands every other visible id to the lifetime
	 * overload through the default branch.
	 */
	public static int getProgress(int achievement_id, Cloud cloud)
	{
		long progress = 0L;
		if (!isHidden(achievement_id))
		{
			switch (achievement_id)
			{
			case ACHIEVEMENT_I_BELIEVE_I_CAN_FLY_ID:
				// Yields 0 or 1, matching the single step of this achievement.
				progress = cloud.isTutorialCompleted() ? 1L : 0L;
				break;
			case ACHIEVEMENT_FARTBOAR_ID:
				// Attribute level 0 is measured against a target of 20.
				progress = UlMath.percentage(cloud.getAttributeLevel(0),
						20, true);
				break;
			case ACHIEVEMENT_THE_JOURNEY_ID:
				// Counts completed levels, one per location index from 0 up to the locations
				// count.
				for (int i = 0; i < Globals.getLocationsCount(); i++)
					progress += cloud.isLevelCompleted(i) ? 1L : 0L;
				// Uses the two-argument percentage overload, unlike the other cases, which pass
				// true as a third argument.
				progress = UlMath.percentage(progress, Globals.getLocationsCount());
				break;
			case ACHIEVEMENT_ROCKERBOAR_ID:
				// Gives 1 once the maximum coins reach 1 000 000; steps for this id is 1, so that
				// alone accomplishes it.
				if (cloud.getCoinsMax() >= 1000000L)
					progress = 1L;
				break;
			case ACHIEVEMENT_THE_DANDY_ID:
				// Power-up 0 is not counted
				for (int i = 1; i < Globals.getPowerUpsCount(); i++)
					progress += cloud.isPowerUpUnlocked(i) ? 1L : 0L;
				// Unlocked power-ups from index 1 upward are measured against a fixed target of
				// 10, not against the number of power-ups.
				progress = UlMath.percentage(progress, 10L, true);
				break;
			case ACHIEVEMENT_THE_COLLECTOR_ID:
				for (int i = 0; i < Globals.getCollectablesCount(); i++)
					progress += cloud.isBalloonCollected(i) ? 1L : 0L;
				progress = UlMath.percentage(progress, Globals.getCollectablesCount(), true);
				break;
			default:
				// Ids 1 to 7, 9, 10 and 11 reach their lifetime-statistics cases here.
				progress = getProgress(achievement_id, cloud.getLifetimeStatistics());
			}
		}
		return (int)progress;
	}
	
	public static String getTitle(int achievement_id, Locale locale)
	{
		String titles[] = ACHIEVEMENT_TITLE_EN;
		// Locale.equals compares language, country and variant, so an Italian locale with a
		// country set does not match and gets English text; a null locale throws
		// NullPointerException.
		if (locale.equals(Locale.ITALIAN))
			titles = ACHIEVEMENT_TITLE_IT;
		return achievement_id >= 0 && achievement_id < titles.length
			? titles[achievement_id] : null;
	}
	
	public static String getDesc(int achievement_id, Locale locale)
	{
		String details[] = ACHIEVEMENT_DESCRIPTION_EN;
		if (locale.equals(Locale.ITALIAN))
			details = ACHIEVEMENT_DESCRIPTION_IT;
		return achievement_id >= 0 && achievement_id < details.length
			? details[achievement_id] : null;
	}
	
	public static int getReward(int achievement_id)
	{
		// Ids outside the table earn a reward of 0.
		return achievement_id >= 0 && achievement_id < ACHIEVEMENT_REWARD.length ?
				ACHIEVEMENT_REWARD[achievement_id] : 0;
	}
}
