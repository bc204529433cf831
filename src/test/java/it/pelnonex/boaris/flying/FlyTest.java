package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.game.Balloon;
import it.pelnonex.boaris.flying.game.Boaris;
import it.calleto.application.controls.UlControl;
import it.calleto.base.UlContext;
import it.calleto.math.UlVector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class FlyTest
{
	private final GameHost mHost=new GameHost();
	private boolean mLifting=false;

	/** Holds the touch while the next balloon ahead is higher, releases it while it is lower: a player aiming. */
	private void steer(Boaris boaris)
	{
		UlVector2 at=boaris.getPosition(UlContext.GRAPHICS);
		UlVector2 target=null;
		for (Balloon balloon:(Balloon[])GameHost.field(mHost.main(),"mBalloons"))
		{
			UlVector2 position=balloon.getPosition(UlContext.GRAPHICS);
			if (balloon.isActive()&&!balloon.isPopped()&&position.getX()>at.getX()+0.3f&&(target==null||position.getX()<target.getX()))
				target=position;
		}
		boolean lift=target!=null?target.getY()>at.getY():boaris.getAltitude()<0.5f;
		if (lift!=mLifting)
			mHost.touch(lift?MotionEvent.ACTION_DOWN:MotionEvent.ACTION_UP,0,0);
		mLifting=lift;
	}

	@Test
	public void holdingLiftsReleasingGlidesAndBalloonsPopIntoCoins()
	{
		mHost.startFlight();
		Boaris boaris=GameHost.field(mHost.main(),"mBoaris");
		mHost.touch(MotionEvent.ACTION_DOWN,0,0);
		mHost.run(300);
		float start=boaris.getAltitude();
		mHost.run(1500);
		float lifted=boaris.getAltitude();
		assertTrue(lifted>start+0.5f);
		mHost.touch(MotionEvent.ACTION_UP,0,0);
		mHost.run(1500);
		assertTrue(boaris.getAltitude()<lifted-0.5f);

		int coins=boaris.getCoins();
		mHost.until(()->{ steer(boaris); return boaris.getCoins()>coins; },15000);
		Label hudCoins=GameHost.field(GameHost.field(mHost.main(),"mDialogHud"),"mLabelCoins");
		mHost.until(()->GameHost.text(hudCoins).equals(String.valueOf(boaris.getCoins())),1000);
	}

	@Test
	public void trickButtonDoesTheSuperBreezeWhenCharged()
	{
		mHost.startFlight();
		Boaris boaris=GameHost.field(mHost.main(),"mBoaris");
		assertTrue(boaris.isFartReady());
		mHost.click((UlControl)GameHost.field(GameHost.field(mHost.main(),"mDialogHud"),"mButtonTrick"));
		mHost.run(200);
		assertFalse(boaris.isFartReady());
		assertTrue(boaris.getFartCharge()<1.0f);
	}
}
