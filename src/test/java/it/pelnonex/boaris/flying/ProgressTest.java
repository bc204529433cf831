/*
 * Saves progress in one game and reads it back in a second GameHost: coins, unlocks, the equipped
 * power-up, the tutorial step, and the two settings switched through the Settings dialog. Only
 * pause().stop() on the first controller stands between the two hosts, so the second sees these
 * values only if going to the background writes them.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class ProgressTest
{
	private static Globals globals(GameHost host)
	{
		return GameHost.field(host.main(),"mGlobals");
	}

	@Test
	public void progressSavedOnGoingToTheBackgroundIsThereAtTheNextStart()
	{
		GameHost host=new GameHost();
		host.click("mDialogHome","mButtonSettings");
		// Each of these buttons is pressed once; from the defaults this must leave music off and
		// the language Italian, as the second host checks.
		host.click("mDialogSettings","mButtonMusic");
		host.click("mDialogSettings","mButtonLanguage");
		Cloud cloud=globals(host).getCloudMirror();
		cloud.setCoins(4321);
		cloud.unlockLocation(2);
		cloud.unlockPowerUp(3);
		// Equips power-up 3 only after unlocking it, so the equipped id is one the cloud owns.
		cloud.setEquipmentId(Globals.EQUIPMENT_TYPE_POWERUP,3);
		cloud.setTutorialStep(33);
		host.controller.pause().stop();

		GameHost next=new GameHost();
		next.shown("mDialogHome");
		Cloud loaded=globals(next).getCloudMirror();
		assertEquals(4321,loaded.getCoins());
		assertTrue(loaded.isLocationUnlocked(2));
		assertTrue(loaded.isPowerUpUnlocked(3));
		assertEquals(3,loaded.getEquipmentId(Globals.EQUIPMENT_TYPE_POWERUP));
		assertEquals(33,loaded.getTutorialStep());
		assertFalse(globals(next).getLocalSettings().isMusicEnabled());
		assertEquals("it",next.activity.getLocale().getLanguage());
	}
}
