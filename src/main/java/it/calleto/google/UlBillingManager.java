package it.calleto.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class UlBillingManager
{

	public interface Listener
	{
		void onBillingManagerReady();
		void onSkuDetailsResponse(List<SkuDetails> skuDetails);
		void onConsumeFinished(Purchase purchase);
		void onPurchasesUpdated(List<Purchase> purchases);
	}

	private final Activity mActivity;
	private final Listener mListener;
	private BillingClient mBillingClient = null;

	// these flags tell whether the billing client is connected, or a connection is under way
	private boolean mConnected = false;
	/**
	 * Starts true because the constructor starts the connection itself; executeServiceRequest
	 * starts another only when this is false.
	 */
	private boolean mConnecting = true;

	// requests made before the connection is up, run once it is
	private final List<Runnable> mPendingRequests = new ArrayList<Runnable>();

	/**
	 * connect the billing client. The key is the application's licence key, the listener gets ready, purchases,
	 * consumes and SKU details.
	 * 
	 * @param activity
	 * @param listener
	 * @param base64Key
	 */
	public UlBillingManager(Activity activity, Listener listener, String base64Key)
	{
		mActivity = activity;
		mListener = listener;
		mBillingClient = new BillingClient(activity, new BillingClient.Listener()
		{
			@Override
			public void onBillingSetupFinished(int responseCode)
			{
				// On a failed setup the queued requests stay queued. The next request starts a new
				// connection, and they all run once it succeeds.
				mConnecting = false;
				if (responseCode == BillingClient.OK)
				{
					// Set before the listener is called, so a request made inside
					// onBillingManagerReady runs at once instead of joining the queue being
					// drained.
					mConnected = true;
					mListener.onBillingManagerReady();
					for (Runnable request : mPendingRequests)
						request.run();
					mPendingRequests.clear();
				}
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				// mConnecting is already false here, so the next request reconnects and waits in
				// the queue.
				mConnected = false;
			}

			@Override
			public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
			{
				// Failed or cancelled flows and a null list are not reported.
				if (responseCode == BillingClient.OK && purchases != null)
					mListener.onPurchasesUpdated(purchases);
			}
		});
		mBillingClient.startConnection();
	}

	/**
	 * disconnect the billing client.
	 */
	public void destroy()
	{
		if (mBillingClient != null)
		{
			mBillingClient.endConnection();
			// With the client gone, requests made while not connected are dropped instead of
			// queued.
			mBillingClient = null;
		}
	}

	/**
	 * report the purchases owned and not yet consumed through onPurchasesUpdated.
	 */
	public void queryPurchases()
	{
		executeServiceRequest(new Runnable()
		{
			@Override
			public void run()
			{
				mListener.onPurchasesUpdated(mBillingClient.queryPurchases(BillingClient.INAPP));
			}
		});
	}

	/**
	 * ask the store for the details of the given products; they reach onSkuDetailsResponse.
	 * 
	 * @param skuType
	 * @param skuList
	 */
	public void querySkuDetailsAsync(final String skuType, final List<String> skuList)
	{
		executeServiceRequest(new Runnable()
		{
			@Override
			public void run()
			{
				mBillingClient.querySkuDetailsAsync(skuType, skuList, new BillingClient.SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails)
					{
						if (responseCode == BillingClient.OK && skuDetails != null)
							mListener.onSkuDetailsResponse(skuDetails);
					}
				});
			}
		});
	}

	/**
	 * start the store's purchase flow; a completed purchase reaches onPurchasesUpdated.
	 * 
	 * @param sku
	 * @param skuType
	 */
	public void initiatePurchaseFlow(final String sku, final String skuType)
	{
		executeServiceRequest(new Runnable()
		{
			@Override
			public void run()
			{
				mBillingClient.launchBillingFlow(mActivity, sku, skuType);
			}
		});
	}

	/**
	 * consume a purchase; onConsumeFinished is called only when the store confirms it.
	 * 
	 * @param purchase
	 */
	public void consumeAsync(final Purchase purchase)
	{
		executeServiceRequest(new Runnable()
		{
			@Override
			public void run()
			{
				mBillingClient.consumeAsync(purchase.getPurchaseToken(), new BillingClient.ConsumeResponseListener()
				{
					@Override
					public void onConsumeResponse(int responseCode, String purchaseToken)
					{
						// The listener gets the Purchase passed in, not the token from the
						// response. A consume that is not confirmed is not reported.
						if (responseCode == BillingClient.OK)
							mListener.onConsumeFinished(purchase);
					}
				});
			}
		});
	}

	/**
	 * Runs now if connected. Otherwise it queues the request and starts a connection unless one is
	 * under way.
	 */
	private void executeServiceRequest(Runnable request)
	{
		if (mConnected)
			request.run();
		else if (mBillingClient != null)
		{
			mPendingRequests.add(request);
			if (!mConnecting)
			{
				mConnecting = true;
				mBillingClient.startConnection();
			}
		}
	}

}
