/*
 * Drives the game through GameHost from Home to the achievements dialog. It checks the progress
 * shown on the rookie popper panel and that vertical drags move the list. It then checks that
 * achievement 0's reward button adds its reward to the coins once, marks it rewarded and hides.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import it.pelnonex.boaris.flying.controls.AchievementPanel;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.dialog.Dialog;
import it.pelnonex.boaris.flying.game.Achievement;
import it.calleto.application.controls.UlProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class AchievementsTest
{
	@Test
	public void listShowsProgressScrollsAndACompletedAchievementPaysItsRewardOnce()
	{
		GameHost host=new GameHost();
		host.shown("mDialogHome");
		Cloud cloud=((Globals)GameHost.field(host.main(),"mGlobals")).getCloudMirror();
		// Achievement 0 is completed but unrewarded, so its reward button must show.
		cloud.completeAchievement(0);
		cloud.getLifetimeStatistics().setPointBalloonsPopped(500);
		host.click("mDialogHome","mButtonAchievements");
		Dialog achievements=host.shown("mDialogAchievements");
		host.frame();

		AchievementPanel[] panels=GameHost.field(achievements,"mAchievementPanels");
		// The rookie popper bar shows 50 for the 500 popped balloons set above.
		assertEquals(50.0f,((UlProgressBar)GameHost.field(panels[Achievement.ACHIEVEMENT_ROOKIE_POPPER_ID],"mProgressBar")).getValue(),0.0f);
		float scroll=GameHost.field(achievements,"mScroll");
		// Drags up by 0.4 viewport units; the scroll must end more than 0.01 away from where it
		// started.
		host.touch(MotionEvent.ACTION_DOWN,0,-0.2f);
		host.touch(MotionEvent.ACTION_MOVE,0,0.2f);
		host.touch(MotionEvent.ACTION_UP,0,0.2f);
		host.frame();
		assertNotEquals(scroll,(float)GameHost.field(achievements,"mScroll"),0.01f);
		// The reverse drag runs before the reward click, since click aims at the button's current
		// world position.
		host.touch(MotionEvent.ACTION_DOWN,0,0.2f);
		host.touch(MotionEvent.ACTION_MOVE,0,-0.2f);
		host.touch(MotionEvent.ACTION_UP,0,-0.2f);
		host.frame();

		Button reward=GameHost.field(panels[0],"mButtonReward");
		assertTrue(reward.isVisible());
		int coins=cloud.getCoins();
		host.click(reward);
		host.frame();
		assertEquals(coins+Globals.getAchievement(0).getReward(),cloud.getCoins());
		assertTrue(cloud.isAchievementRewarded(0));
		assertFalse(reward.isVisible());
		// Clicking the now hidden button again must leave the coins at the first total.
		host.click(reward);
		assertEquals(coins+Globals.getAchievement(0).getReward(),cloud.getCoins());
	}
}
