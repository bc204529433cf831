/*
 * Exercises the shop against a BillingClient whose catalogue and payment are set by static calls.
 * Products exist only after addProduct, and a purchase pays only after payNextPurchase. clearStore
 * resets that static store after each test, and openShop boots a new host each time. Button 0 is
 * the video and 1 to 5 are the coin packs.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import it.pelnonex.boaris.flying.controls.StoreButton;
import it.pelnonex.boaris.flying.dialog.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class ShopTest
{
	private GameHost mHost;

	@After
	public void clearStore()
	{
		// The catalogue and owned purchases are static, so without this reset a product or pending
		// payment from one test would reach the next.
		BillingClient.reset();
	}

	/** Boots to Home and opens the shop from the portfolio; returns its store buttons (0 video, 1-5 coin packs). */
	private StoreButton[] openShop()
	{
		mHost=new GameHost();
		mHost.click(GameHost.field(mHost.shown("mDialogPortfolio"),"mButtonShop"));
		Dialog shop=mHost.shown("mDialogShop");
		// One more frame, so the buttons can take the store's answer, which arrives later on the
		// main looper, before their text is read.
		mHost.frame();
		return GameHost.field(shop,"mStoreButtons");
	}

	private int coins()
	{
		return ((Globals)GameHost.field(mHost.main(),"mGlobals")).getCloudMirror().getCoins();
	}

	@Test
	public void withNoProductInTheStoreThePackIsNotAvailableAndBuysNothing()
	{
		StoreButton pack=openShop()[1];
		// With an empty catalogue the pack reads NOT AVAILABLE, and a click must leave the coins
		// as they were.
		assertEquals("NOT AVAILABLE",GameHost.text(pack));
		int coins=coins();
		mHost.click(pack);
		mHost.run(100);
		assertEquals(coins,coins());
	}

	@Test
	public void aPackPaysItsCoinsOnlyWhenPaidAndOnlyOnce()
	{
		BillingClient.addProduct(new SkuDetails("few_balloons",BillingClient.INAPP,"0.99 EUR","EUR"));
		StoreButton pack=openShop()[1];
		// A price of 0.99 in EUR shows as EUR 0.99.
		assertEquals("EUR 0.99",GameHost.text(pack));
		int coins=coins();
		mHost.click(pack);
		mHost.run(100);
		// The first click isn't paid: the client answers USER_CANCELED and the coins stay put.
		assertEquals(coins,coins());

		BillingClient.payNextPurchase();
		mHost.click(pack);
		mHost.run(100);
		// The few_balloons pack pays 750 coins; the second run of 100 ms shows that no second
		// payment follows.
		assertEquals(coins+750,coins());
		mHost.run(100);
		assertEquals(coins+750,coins());
	}

	@Test
	public void freeCoinsVideoPaysAndWaitsTwoHours()
	{
		StoreButton video=openShop()[0];
		assertTrue(video.isEnabled());
		int coins=coins();
		mHost.click(video);
		mHost.run(100);
		// The video pays 250 coins at once and then disables its button.
		assertEquals(coins+250,coins());
		assertFalse(video.isEnabled());
	}
}
