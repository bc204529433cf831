/*
 * Runs UlBillingManager under Robolectric against a BillingClient whose static addProduct,
 * payNextPurchase and reset set up the store, idling the main looper so that queued requests and
 * callbacks run. It checks that a request made before connecting waits for the connection and that
 * a paid purchase is reported. It also checks that a second manager lists the purchase again under
 * the same token, and that consuming it twice yields one onConsumeFinished.
 */
package it.calleto.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UlBillingManagerTest
{
	/**
	 * Collects every purchase reported by both managers, since they share this listener.
	 */
	private final List<Purchase> mUpdated = new ArrayList<>();
	private final List<Purchase> mConsumed = new ArrayList<>();
	private int mReady = 0;

	private final UlBillingManager.Listener mListener = new UlBillingManager.Listener()
	{
		@Override public void onBillingManagerReady() { mReady++; }
		@Override public void onSkuDetailsResponse(List<SkuDetails> skuDetails) { }
		@Override public void onConsumeFinished(Purchase purchase) { mConsumed.add(purchase); }
		@Override public void onPurchasesUpdated(List<Purchase> purchases) { mUpdated.addAll(purchases); }
	};

	/**
	 * The store state lives in static BillingClient members, so it is cleared after each test.
	 */
	@After
	public void clearStore()
	{
		BillingClient.reset();
	}

	@Test
	public void purchasesAreQueriedOnceConnectedAndConsumedOnlyOnce()
	{
		BillingClient.addProduct(new SkuDetails("few_balloons", BillingClient.INAPP, "0,99 €", "EUR"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UlBillingManager manager = new UlBillingManager(activity, mListener, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// Issued right after construction, before setup completes, so the request is queued and
		// run once the client connects; without payNextPurchase no purchase is reported.
		manager.initiatePurchaseFlow("few_balloons", BillingClient.INAPP);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mReady);
		assertEquals(0, mUpdated.size());

		BillingClient.payNextPurchase();
		manager.initiatePurchaseFlow("few_balloons", BillingClient.INAPP);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mUpdated.size());

		// A second manager on the same activity: queryPurchases must report the unconsumed
		// purchase again, so the list grows to 2, holding one token twice.
		UlBillingManager restarted = new UlBillingManager(activity, mListener, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		restarted.queryPurchases();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, mUpdated.size());
		assertEquals(mUpdated.get(0).getPurchaseToken(), mUpdated.get(1).getPurchaseToken());

		// Both entries carry the same token; only one consume is confirmed, so onConsumeFinished
		// fires once.
		restarted.consumeAsync(mUpdated.get(0));
		restarted.consumeAsync(mUpdated.get(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mConsumed.size());
	}
}
