/*
 * Checks BACK navigation through GameHost. From Credits, Power-up and Shop it returns to the
 * dialog that opened them. On Home it opens an exit dialog, whose Cancel keeps the activity and
 * whose OK finishes it.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class BackTest
{
	private final GameHost mHost=new GameHost();

	@Test
	public void backReturnsToTheCallingScreen()
	{
		mHost.click("mDialogHome","mButtonSettings");
		mHost.click("mDialogSettings","mButtonCredits");
		mHost.shown("mDialogCredits");
		mHost.back();
		mHost.shown("mDialogSettings");
		mHost.back();
		mHost.click("mDialogHome","mButtonEquipment");
		mHost.click("mDialogUpgrade","mButtonTabPowerUp");
		mHost.shown("mDialogPowerUp");
		mHost.back();
		mHost.shown("mDialogUpgrade");
		mHost.back();
		// BACK from Upgrade leaves mDialogPortfolio shown, and its Shop button is the next step;
		// BACK from Shop lands on Home.
		mHost.click("mDialogPortfolio","mButtonShop");
		mHost.shown("mDialogShop");
		mHost.back();
		mHost.shown("mDialogHome");
	}

	@Test
	public void backOnHomeAsksToExit()
	{
		mHost.shown("mDialogHome");
		mHost.back();
		mHost.click("mDialogExit","mButtonCancel");
		mHost.shown("mDialogHome");
		assertFalse(mHost.activity.isFinishing());
		mHost.back();
		mHost.click("mDialogExit","mButtonOk");
		assertTrue(mHost.activity.isFinishing());
	}
}
