/*
 * Wraps the mobile ads rewarded-video API. The constructor enables it through a bit flag, create()
 * loads an ad, and the listener callbacks track readiness and the earned reward. After each close
 * or failed load another ad is requested, so one is normally ready again for the next showing.
 */
package it.calleto.google;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class UlAdServices implements RewardedVideoAdListener
{

	public interface Listener
	{
		void onRewardedVideoAdOpened();
		void onRewardedVideoAdClosed(RewardItem reward);
	}

	/**
	 * Bit flags combined with OR; e.g. 5 (1|4) requests banner and rewarded video, and only the
	 * rewarded-video bit is acted on here.
	 */
	public static final int SERVICE_FLAG_BANNER = 1;
	public static final int SERVICE_FLAG_INTERSTITIAL = 2;
	public static final int SERVICE_FLAG_REWARDED_VIDEO = 4;


	private final class VideoAdUnit
	{
		public String unitId;
		public int id;
	}

	private final Listener mListener;

	private String mAppId = null;

	private String mRewardVideoAdUnitId = null;

	private RewardedVideoAd mRewardedVideoAd = null;
	private boolean mRewardedVideoReady = false;
	private RewardItem mRewardItem = null;

	public UlAdServices(Activity activity, Listener listener, String appId, int services)
	{
		// A null id falls back to a fixed default.
		mAppId = appId != null ? appId : "ca-app-pub-3940256099942544/5224354917";

		mListener = listener;

		if ((services & SERVICE_FLAG_REWARDED_VIDEO) == SERVICE_FLAG_REWARDED_VIDEO)
		{
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
			mRewardedVideoAd.setRewardedVideoAdListener(this);
		}

	}

	/**
	 * Must be called before create(), which loads with this unit id; null falls back to a fixed
	 * default.
	 */
	public void setRewardedVideoAdUnit(String rewardVideoAdUnitId)
	{
		mRewardVideoAdUnitId = rewardVideoAdUnitId != null ? rewardVideoAdUnitId : "ca-app-pub-3940256099942544/5224354917";
	}


	public void create()
	{
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.loadAd(mRewardVideoAdUnitId, new AdRequest.Builder().build());
	}

	public void resume()
	{
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.resume();
	}

	public void pause()
	{
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.pause();
	}

	public void destroy()
	{
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.destroy();
	}

	public boolean isRewardedVideoAdReady()
	{
		return mRewardedVideoReady;
	}

	/**
	 * Check isRewardedVideoAdReady() first; the ready flag clears as soon as the ad opens.
	 */
	public void playRewardedVideoAd()
	{
		mRewardedVideoAd.show();

	}

	@Override
	public void onRewardedVideoAdLoaded()
	{
		mRewardedVideoReady = true;
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
		// Clears any earlier reward so the close callback reports only one earned during this
		// showing.
		mRewardItem = null;
		mRewardedVideoReady = false;

		if (mListener != null)
			mListener.onRewardedVideoAdOpened();
	}

	@Override
	public void onRewardedVideoStarted()
	{
	}

	@Override
	public void onRewardedVideoAdClosed()
	{
		// Preloads the next ad before reporting; the reward is null if the user closed the ad
		// before onRewarded fired.
		mRewardedVideoAd.loadAd(mRewardVideoAdUnitId, new AdRequest.Builder().build());

		if (mListener != null)
			mListener.onRewardedVideoAdClosed(mRewardItem);
	}

	@Override
	public void onRewarded(RewardItem reward)
	{
		mRewardItem = reward;
	}

	@Override
	public void onRewardedVideoAdLeftApplication()
	{
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int error)
	{
		mRewardedVideoReady = false;
		mRewardedVideoAd.loadAd(mRewardVideoAdUnitId, new AdRequest.Builder().build());
	}

	@Override
	public void onRewardedVideoCompleted()
	{
	}

}
