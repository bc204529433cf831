/*
 * Robolectric tests in landscape that drive a flight through the GameHost rule: they start a
 * flight, feed touches or clicks, advance the game, poll with until and read private game and HUD
 * fields by name through GameHost.field. One test checks lift, glide and coins reaching the HUD;
 * the other checks the trick button.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.dialog.HudDialog;
import it.pelnonex.boaris.flying.game.Boaris;
import it.calleto.application.controls.UlControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class FlyTest
{
	@Rule
	public final GameHost mHost=new GameHost();
	@Test
	public void holdingLiftsReleasingGlidesAndBalloonsPopIntoCoins()
	{
		mHost.startFlight();
		Boaris boaris=GameHost.field(mHost.main(),"mBoaris");
		mHost.touch(MotionEvent.ACTION_DOWN,0,0);
		mHost.run(300);
		float start=boaris.getAltitude();
		// Waits up to 5000 for a rise above the altitude read after the first 300 of holding, so a
		// slow start still passes.
		mHost.until(()->boaris.getAltitude()>start+0.5f,5000);
		float lifted=boaris.getAltitude();
		mHost.touch(MotionEvent.ACTION_UP,0,0);
		mHost.until(()->boaris.getAltitude()<lifted-0.5f,5000);

		int coins=boaris.getCoins();
		// aim runs inside every poll, so aiming repeats until a coin is gained or 15000 passes.
		mHost.until(()->{ mHost.aim(); return boaris.getCoins()>coins; },15000);
		HudDialog hud=GameHost.field(mHost.main(),"mDialogHud");
		Label hudCoins=GameHost.field(hud,"mLabelCoins");
		mHost.until(()->GameHost.text(hudCoins).equals(String.valueOf(boaris.getCoins())),1000);
		assertSame(hud.getRootControl(),GameHost.field(GameHost.field(hud,"mLabelScore"),"mParent"));
	}

	@Test
	public void trickButtonDoesTheSuperBreezeWhenCharged()
	{
		mHost.startFlight();
		Boaris boaris=GameHost.field(mHost.main(),"mBoaris");
		assertTrue(boaris.isFartReady());
		mHost.click((UlControl)GameHost.field(GameHost.field(mHost.main(),"mDialogHud"),"mButtonTrick"));
		mHost.run(200);
		// One click should spend the charge, leaving it not ready and below 1.
		assertFalse(boaris.isFartReady());
		assertTrue(boaris.getFartCharge()<1.0f);
	}
}
