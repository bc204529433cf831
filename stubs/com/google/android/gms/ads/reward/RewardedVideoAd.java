// Stand-in for Google Mobile Ads, which no registry here serves: a video loads at once, and show() plays a
// loaded one through (opened, started, rewarded, completed, closed).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private RewardedVideoAdListener mListener = null;
	private boolean mLoaded = false;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		mListener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		mLoaded = true;
		// Fires before loadAd returns, not later as in the real SDK.
		mListener.onRewardedVideoAdLoaded();
	}

	public void show() {
		if (!mLoaded) return;
		mLoaded = false;
		mListener.onRewardedVideoAdOpened();
		mListener.onRewardedVideoStarted();
		mListener.onRewarded(new RewardItem());
		mListener.onRewardedVideoCompleted();
		mListener.onRewardedVideoAdClosed();
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
