/*
 * Drives two ends of a flight through the hosted game. Running out of energy must reach the
 * summary without passing through level completed. Carrying Boaris to the level's end must pass
 * level completed and then location unlocked. phase() is the only reader of mPhase here, and it
 * also latches mLevelCompletedSeen, so a test must watch the phase through it for that flag to
 * mean anything. Coin and distance checks read the cloud mirror held by the game's globals.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.dialog.Dialog;
import it.pelnonex.boaris.flying.game.Boaris;
import it.calleto.application.controls.UlControl;
import it.calleto.base.UlContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class LevelEndTest
{
	/**
	 * Compared with the integer read from mPhase; if the game renumbers its phases, these tests
	 * wait on the wrong one.
	 */
	private static final int PHASE_GAME=3,PHASE_LEVEL_COMPLETED=4,PHASE_LOCATION_UNLOCKED=5,PHASE_SUMMARY=6;

	@Rule
	public final GameHost mHost=new GameHost();
	/**
	 * Set the first time phase() returns PHASE_LEVEL_COMPLETED and never cleared, so it tells
	 * whether that phase was seen at any poll, not only the last; a phase that comes and goes
	 * between two polls stays unseen.
	 */
	private boolean mLevelCompletedSeen=false;

	private int phase()
	{
		int phase=GameHost.field(mHost.main(),"mPhase");
		mLevelCompletedSeen|=phase==PHASE_LEVEL_COMPLETED;
		return phase;
	}

	private Cloud cloud()
	{
		return ((Globals)GameHost.field(mHost.main(),"mGlobals")).getCloudMirror();
	}

	@Test
	public void outOfEnergyGoesStraightToTheSummaryWhereDoubleCoinsPaysOnce()
	{
		mHost.startFlight();
		Boaris boaris=GameHost.field(mHost.main(),"mBoaris");
		// Adding 300 coins before the flight ends is what lets the earned count be checked as at
		// least 300 below.
		boaris.addCoins(300);
		mHost.until(()->phase()==PHASE_SUMMARY,60000);
		Dialog summary=mHost.shown("mDialogSummary");
		assertFalse(mLevelCompletedSeen);
		int meters=boaris.getDistanceAsMeters();
		assertTrue(meters>0);
		// The label's text is cut down to digits and M so that separators or spaces don't matter:
		// a distance of 1234 must read as 1234M.
		assertEquals(meters+"M",GameHost.text((Label)GameHost.field(summary,"mLabelDistance")).replaceAll("[^0-9M]",""));

		int coins=cloud().getCoins();
		int earned=boaris.getMatchStatistics(UlContext.GRAPHICS).getEarnedCoins();
		assertTrue(earned>=300);
		// The doubling pays the earned coins once more: with 500 in the cloud and 320 earned, the
		// cloud must hold 820 after one frame, and the button hides so it can't pay twice.
		mHost.click("mDialogSummary","mButtonCoinsX2");
		mHost.frame();
		assertEquals(coins+earned,cloud().getCoins());
		assertFalse(((UlControl)GameHost.field(summary,"mButtonCoinsX2")).isVisible());

		mHost.click("mDialogSummary","mButtonEquipment");
		mHost.shown("mDialogUpgrade");
	}

	@Test
	public void reachingTheEndShowsLevelCompletedThenLocationUnlockedThenTheSummary()
	{
		mHost.startFlight();
		// This carry must be enough to reach the end of location 0, since the summary then has to
		// read exactly 10000M and location 0 has to store 10000 meters.
		mHost.carry(990.0f);
		mHost.until(()->phase()==PHASE_LOCATION_UNLOCKED,30000);
		assertTrue(mLevelCompletedSeen);
		assertTrue(cloud().isLocationUnlockable(1));
		Dialog summary=mHost.shown("mDialogSummary");
		assertEquals("10000M",GameHost.text((Label)GameHost.field(summary,"mLabelDistance")).replaceAll("[^0-9M]",""));
		assertEquals(10000,cloud().getLocationMeters(0));

		mHost.click("mDialogSummary","mButtonRestart");
		mHost.until(()->phase()==PHASE_GAME,5000);
		// Waiting for the vehicle to run again keeps the second carry from starting before the
		// restarted flight is live.
		mHost.until(()->((it.pelnonex.boaris.flying.game.Vehicle)GameHost.field(mHost.main(),"mVehicle")).isRunning(),20000);
		mHost.carry(990.0f);
		mHost.shown("mDialogSummary");
		mHost.click("mDialogSummary","mButtonHome");
		mHost.shown("mDialogHome");
	}
}
