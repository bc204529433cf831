// Stand-in for Google Play Billing's client library, which no registry here serves. It plays the store on this
// machine: the catalogue starts empty and nothing is paid. Only a test's own call adds a product (addProduct) or
// pays the next purchase flow (payNextPurchase); any other flow answers USER_CANCELED. Answers come on the main
// looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int ITEM_UNAVAILABLE = 4;
	public static final int ITEM_NOT_OWNED = 8;
	public static final String INAPP = "inapp";

	public interface Listener {
		void onBillingSetupFinished(int responseCode);
		void onBillingServiceDisconnected();
		void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
	}

	public interface SkuDetailsResponseListener {
		void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails);
	}

	public interface ConsumeResponseListener {
		void onConsumeResponse(int responseCode, String purchaseToken);
	}

	// the store's side, shared by every client
	private static final Map<String, SkuDetails> sCatalogue = new LinkedHashMap<>();
	private static final List<Purchase> sOwned = new ArrayList<>();
	private static boolean sPayNext = false;
	private static int sTokens = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Listener mListener;
	private boolean mConnected = false;

	/**
	 * The context is ignored, and clients are built directly, where the Play Billing library has
	 * them made through its builder.
	 */
	public BillingClient(Context context, Listener listener) {
		mListener = listener;
	}

	public static synchronized void addProduct(SkuDetails details) { sCatalogue.put(details.getSku(), details); }
	public static synchronized void payNextPurchase() { sPayNext = true; }
	public static synchronized void reset() { sCatalogue.clear(); sOwned.clear(); sPayNext = false; }

	public void startConnection() {
		mHandler.post(() -> {
			mConnected = true;
			mListener.onBillingSetupFinished(OK);
		});
	}

	public void endConnection() {
		mConnected = false;
	}

	public List<Purchase> queryPurchases(String skuType) {
		synchronized (BillingClient.class) {
			return new ArrayList<>(sOwned);
		}
	}

	public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
		List<SkuDetails> found = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (String sku : skus)
				if (sCatalogue.containsKey(sku) && sCatalogue.get(sku).getType().equals(skuType)) found.add(sCatalogue.get(sku));
		}
		// When not connected this stub answers USER_CANCELED and still passes the found list; the
		// library answers SERVICE_DISCONNECTED.
		mHandler.post(() -> listener.onSkuDetailsResponse(mConnected ? OK : USER_CANCELED, found));
	}

	public int launchBillingFlow(Activity activity, String sku, String skuType) {
		final int responseCode;
		final List<Purchase> purchases = new ArrayList<>();
		synchronized (BillingClient.class) {
			if (!sCatalogue.containsKey(sku)) responseCode = ITEM_UNAVAILABLE;
			else if (!sPayNext) responseCode = USER_CANCELED;
			else {
				Purchase purchase = new Purchase(sku, "token-" + (++sTokens));
				sOwned.add(purchase);
				purchases.add(purchase);
				responseCode = OK;
			}
			sPayNext = false;
		}
		mHandler.post(() -> mListener.onPurchasesUpdated(responseCode, responseCode == OK ? purchases : null));
		return OK;
	}

	/**
	 * This stub answers whether connected or not; the library answers SERVICE_DISCONNECTED when
	 * not ready.
	 */
	public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
		boolean owned = false;
		synchronized (BillingClient.class) {
			for (int i = 0; i < sOwned.size() && !owned; i++)
				if (sOwned.get(i).getPurchaseToken().equals(purchaseToken)) owned = sOwned.remove(i) != null;
		}
		final int responseCode = owned ? OK : ITEM_NOT_OWNED;
		mHandler.post(() -> listener.onConsumeResponse(responseCode, purchaseToken));
	}
}
