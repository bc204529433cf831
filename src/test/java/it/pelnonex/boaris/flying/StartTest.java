/*
 * Boots a host to Home and checks that the log tag FirebaseAnalytics, read through Robolectric's
 * log, holds the exact message for the phase change to home.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class StartTest
{
	@Test
	public void launcherBootsThroughSplashAndLoadingToHome()
	{
		GameHost host=new GameHost();
		host.shown("mDialogHome");
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l->l.msg.equals("phase_changed phase_name=home")));
	}
}
