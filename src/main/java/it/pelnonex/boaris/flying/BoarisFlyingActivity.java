package it.pelnonex.boaris.flying;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import it.pelnonex.boaris.flying.fragment.Splashscreen;
import it.pelnonex.boaris.flying.game.InAppProduct;
import it.calleto.application.UlActivity;
import it.calleto.application.UlScreenOrientation;
import it.calleto.google.UlSnapshot;

import java.util.List;

public class BoarisFlyingActivity extends UlActivity implements Globals.Listener
{
	private Globals mGlobals=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// window, orientation and services are read by the superclass method
		setFullscreen(true);
		// These settings must stay before super.onCreate.
		setKeepScreenOn(true);
		setScreenOrientation(UlScreenOrientation.LANDSCAPE);
		enablePlayServicesSupport(false);
		enableBillingSupport("YOUR_BASE64_ENCODED_PUBLIC_KEY");
		enableRewardedVideoSupport("YOUR_REWARDED_VIDEO_AD_UNIT_ID");
		super.onCreate(savedInstanceState);
		// the layout is built for a viewport 2 high, as wide as the screen's aspect
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		// A 1920x1080 screen gives a viewport 3.56 wide and 2 high.
		setViewport(2.0f*metrics.widthPixels/metrics.heightPixels,2.0f);
		mGlobals=new Globals(this,this);
		mGlobals.load(this);
		// Depends on the settings loaded by mGlobals.load just above.
		setLocale(mGlobals.getLocalSettings().getLocale());
		// a fragment retained over a configuration change goes on running
		if (getLastNonConfigurationInstance()==null)
			setFragment(new Splashscreen(this,mGlobals));
	}
	// the phone keeps settings and progress; when signed in, the progress has a cloud copy too
	@Override
	public void onLoadRequest()
	{
		mGlobals.getLocalSettings().load(this);
		mGlobals.getCloudMirror().load(this,Cloud.getDefaultFileName());
		// Local copies are loaded first, so the game has progress even when it is not signed in or
		// the cloud read fails.
		openCloudCopy(Globals.SAVE_PROGRESS_LOADING_CURRENT);
	}
	@Override
	public void onSaveRequest()
	{
		// Bumped before both saves, so the copy written now carries a higher progressive than any
		// older cloud copy.
		mGlobals.getCloudMirror().incrementProgressive();
		mGlobals.getLocalSettings().save(this);
		mGlobals.getCloudMirror().save(this,Cloud.getDefaultFileName());
		openCloudCopy(Globals.SAVE_PROGRESS_SAVING_CHANGES);
	}
	private void openCloudCopy(int saveProgress)
	{
		if (getAccount().isSignedIn())
		{
			// Set before loadSnapshot, because onSnapshotLoadSucceeded chooses between writing and
			// reading by it. When not signed in, the save progress stays as it was.
			mGlobals.setSaveProgress(saveProgress);
			getAccount().loadSnapshot(this,Cloud.getDefaultFileName());
		}
	}
	// the opened snapshot is written or read as the save progress says
	@Override
	public void onSnapshotLoadSucceeded(UlSnapshot snapshot)
	{
		if (mGlobals.getSaveProgress()==Globals.SAVE_PROGRESS_SAVING_CHANGES)
		{
			mGlobals.getCloudMirror().save(this,snapshot);
			// Progress returns to NONE only in onSnapshotSaveSucceeded.
			getAccount().saveAndCloseSnapshot(this,snapshot);
		}
		else
		{
			// a newer cloud copy is brought into the game's progress
			if (Cloud.readProgressive(this,snapshot)>mGlobals.getCloudMirror().getProgressive())
			{
				// Only a strictly greater progressive is merged; an equal one is the same copy.
				Cloud cloudCopy=new Cloud();
				cloudCopy.load(this,snapshot);
				mGlobals.getCloudMirror().merge(cloudCopy);
			}
			mGlobals.setSaveProgress(Globals.SAVE_PROGRESS_NONE);
			// The read path closes the snapshot without committing it.
			getAccount().closeSnapshot(this,snapshot);
		}
		super.onSnapshotLoadSucceeded(snapshot);
	}
	@Override
	public void onSnapshotLoadFailed(String filename)
	{
		// Read before it is overwritten with FAILED. A failed open during a save is also reported
		// as a failed save, with no snapshot.
		boolean saving=mGlobals.getSaveProgress()==Globals.SAVE_PROGRESS_SAVING_CHANGES;
		mGlobals.setSaveProgress(Globals.SAVE_PROGRESS_FAILED);
		super.onSnapshotLoadFailed(filename);
		if (saving)
			super.onSnapshotSaveFailed(null);
	}
	@Override
	public void onSnapshotSaveSucceeded(UlSnapshot snapshot)
	{
		mGlobals.setSaveProgress(Globals.SAVE_PROGRESS_NONE);
		super.onSnapshotSaveSucceeded(snapshot);
	}
	@Override
	public void onSnapshotSaveFailed(UlSnapshot snapshot)
	{
		mGlobals.setSaveProgress(Globals.SAVE_PROGRESS_FAILED);
		super.onSnapshotSaveFailed(snapshot);
	}
	// the store is asked for the in-app products once billing is ready; each product gets its details, or none
	@Override
	public void onBillingManagerReady()
	{
		// Billing is connected at this point, so the query runs at once instead of being queued.
		getBillingManager().querySkuDetailsAsync(BillingClient.INAPP,InAppProduct.getSkuList());
		super.onBillingManagerReady();
	}
	@Override
	public void onSkuDetailsResponse(List<SkuDetails> skuDetails)
	{
		for (int i=0;i<Globals.getInAppProductsCount();i++)
		{
			InAppProduct inAppProduct=Globals.getInAppProduct(i);
			// Cleared first, so a product missing from the response loses any stale details. If a
			// SKU appears twice, the last match wins.
			inAppProduct.fillDetails(null);
			for (SkuDetails details:skuDetails)
				if (details.getSku().equals(inAppProduct.getSku()))
					inAppProduct.fillDetails(details);
		}
		super.onSkuDetailsResponse(skuDetails);
	}
}
