/*
 * Opens Settings from Home and presses its buttons, checking each effect in the local settings,
 * the player and the dialogs. press() clicks a button looked up by field name and then steps one
 * frame, so every check after it sees that frame's result. openSettings() must run first, since it
 * is what sets mSettings.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.dialog.Dialog;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.base.UlContext;
import it.calleto.base.UlSpace;
import it.calleto.math.UlMatrix4x4;
import it.calleto.sound.UlPlayer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class SettingsTest
{
	/**
	 * Not a rule, so nothing closes this host after a test; JUnit makes a new instance for each
	 * test, so each test still gets its own host.
	 */
	private GameHost mHost=new GameHost();
	private Dialog mSettings;

	private Settings settings()
	{
		return ((Globals)GameHost.field(mHost.main(),"mGlobals")).getLocalSettings();
	}

	private void press(String button)
	{
		mHost.click(GameHost.field(mSettings,button));
		mHost.frame();
	}

	private void openSettings()
	{
		mHost.click(GameHost.field(mHost.shown("mDialogHome"),"mButtonSettings"));
		mSettings=mHost.shown("mDialogSettings");
	}

	@Test
	public void switchesMuteTracksAndFlipTheirSettings()
	{
		openSettings();
		UlPlayer player=GameHost.field(mHost.main(),"mPlayer");
		press("mButtonMusic");
		assertFalse(settings().isMusicEnabled());
		// Track 0 goes with the music switch and track 1 with the effects switch.
		assertTrue(player.isMuted(0));
		press("mButtonSfx");
		assertFalse(settings().isSfxEnabled());
		assertTrue(player.isMuted(1));
		press("mButtonSfx");
		assertFalse(player.isMuted(1));
		// Vibration is checked as a flip from whatever it was, so the test holds for either
		// default.
		boolean vibration=settings().isVibrationEnabled();
		press("mButtonVibration");
		assertNotEquals(vibration,settings().isVibrationEnabled());
	}

	@Test
	public void languageSwitchRetranslatesEveryDialog()
	{
		openSettings();
		// One press goes from English to Italian and a second goes back. Home's start button is
		// checked as well as Settings' own button, to show that a dialog other than the one
		// pressed is retranslated.
		press("mButtonLanguage");
		assertEquals(Locale.ITALIAN,mHost.activity.getLocale());
		assertEquals("it",settings().getLanguage());
		assertEquals("MUSICA",GameHost.text((Button)GameHost.field(mSettings,"mButtonMusic")));
		assertEquals("VOLA CON BOARIS!",GameHost.text((Button)GameHost.field(GameHost.field(mHost.main(),"mDialogHome"),"mButtonStart")));
		press("mButtonLanguage");
		assertEquals(Locale.ENGLISH,mHost.activity.getLocale());
		assertEquals("MUSIC",GameHost.text((Button)GameHost.field(mSettings,"mButtonMusic")));
	}

	@Test
	public void creditsScrollTheCreditsFile()
	{
		openSettings();
		press("mButtonCredits");
		Dialog credits=mHost.shown("mDialogCredits");
		UlControl first=((UlPanel)GameHost.field(credits,"mPanelRoot")).getChild(0);
		// The root panel's first child must hold the credits file's first line.
		assertEquals("BOARIS FLYING",GameHost.text((it.calleto.application.controls.UlTextControl)first));
		mHost.run(500);
		// Index 13 of the world matrix's array is the value compared: it must grow between 500 ms
		// and 1500 ms of run time, which shows the text moving.
		float y=first.getTransform(new UlMatrix4x4(),UlContext.GRAPHICS,UlSpace.WORLD).toArray()[13];
		mHost.run(1000);
		assertTrue(first.getTransform(new UlMatrix4x4(),UlContext.GRAPHICS,UlSpace.WORLD).toArray()[13]>y);
	}
}
