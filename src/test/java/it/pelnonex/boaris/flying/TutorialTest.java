/*
 * Plays the first-run tutorial in real time until the cloud records step 33 or three minutes of
 * wall clock pass. On each frame it acts by the current step: the trick button at 31, a 300 ms
 * touch at 14 and 21, Next when it is visible, one carry at 32, and aiming while the tutorial
 * dialog is hidden. The recorded steps show that the special steps were reached and not skipped.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import it.pelnonex.boaris.flying.dialog.Dialog;
import it.calleto.application.controls.UlControl;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class TutorialTest
{
	@Rule
	public final GameHost mHost=new GameHost();

	@Test
	public void firstPlayRunsTheTutorialAndItsWinEndsIt()
	{
		mHost.click("mDialogHome","mButtonStart");
		// Set only after the start click; the loop's deadline is wall-clock time, 180000 ms from
		// here.
		mHost.realTime=true;
		Cloud cloud=((Globals)GameHost.field(mHost.main(),"mGlobals")).getCloudMirror();
		Dialog tutorial=GameHost.field(mHost.main(),"mDialogTutorial");
		TreeSet<Integer> steps=new TreeSet<>();
		// Guards the step-32 carry so it runs at most once, even if the step stays at 32 for many
		// frames.
		boolean carried=false;
		long end=System.currentTimeMillis()+180000;
		while (cloud.getTutorialStep()!=33&&System.currentTimeMillis()<end)
		{
			int step=GameHost.field(mHost.main(),"mTutorialStep");
			steps.add(step);
			UlControl next=GameHost.field(tutorial,"mButtonNext");
			// Steps 31, 14 and 21 are tested before the Next button, so their own action wins even
			// while Next is visible.
			if (tutorial.isShown()&&step==31)
				mHost.click((UlControl)GameHost.field(tutorial,"mButtonTrick"));
			else if (tutorial.isShown()&&(step==14||step==21))
			{
				mHost.touch(MotionEvent.ACTION_DOWN,0,0);
				mHost.run(300);
				mHost.touch(MotionEvent.ACTION_UP,0,0);
			}
			else if (tutorial.isShown()&&next.isVisible())
				mHost.click(next);
			else if (step==32&&!carried)
			{
				// stands for the rest of the tutorial's flight
				carried=true;
				mHost.carry(240.0f);
			}
			else if (!tutorial.isShown())
				mHost.aim();
			mHost.frame();
		}
		assertEquals(33,cloud.getTutorialStep());
		// The TreeSet keeps each step once, and all four special steps must be in it.
		assertTrue(steps.containsAll(Arrays.asList(14,21,31,32)));
	}
}
