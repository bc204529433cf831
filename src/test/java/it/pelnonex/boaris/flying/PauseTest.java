/*
 * Covers the two ways a flight pauses. The HUD's pause button opens a dialog that can resume the
 * flight or go home. Sending the activity to the background must leave phase 100, a paused solver
 * and a save on disk. Boaris's distance shows whether the flight moved.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.pelnonex.boaris.flying.game.Boaris;
import it.calleto.physics.UlSolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class PauseTest
{
	@Rule
	public final GameHost mHost=new GameHost();

	private int phase()
	{
		return GameHost.field(mHost.main(),"mPhase");
	}

	@Test
	public void pauseStopsTheFlightResumeGoesOnHomeLeavesIt()
	{
		mHost.startFlight();
		Boaris boaris=GameHost.field(mHost.main(),"mBoaris");
		UlSolver solver=GameHost.field(mHost.main(),"mSolver");
		mHost.click("mDialogHud","mButtonPause");
		mHost.shown("mDialogPause");
		assertTrue(solver.isPaused());
		float distance=boaris.getDistance();
		// A second of host time with the solver paused must not change the distance by any amount;
		// the delta is 0.
		mHost.run(1000);
		assertEquals(distance,boaris.getDistance(),0.0f);

		mHost.click("mDialogPause","mButtonResume");
		mHost.until(()->boaris.getDistance()>distance,5000);
		assertFalse(solver.isPaused());

		mHost.back();
		mHost.click("mDialogPause","mButtonHome");
		mHost.shown("mDialogHome");
	}

	@Test
	public void goingToTheBackgroundPausesAndSaves()
	{
		mHost.startFlight();
		Cloud cloud=((Globals)GameHost.field(mHost.main(),"mGlobals")).getCloudMirror();
		// Read before pausing: the background save must raise the progressive by exactly one, read
		// back from the default save file rather than from the mirror.
		long progressive=cloud.getProgressive();
		mHost.controller.pause();
		mHost.frame();
		// 100 is the phase number the game enters when sent to the background.
		assertEquals(100,phase());
		assertTrue(((UlSolver)GameHost.field(mHost.main(),"mSolver")).isPaused());
		assertEquals(progressive+1,Cloud.readProgressive(mHost.activity,Cloud.getDefaultFileName()));
	}
}
