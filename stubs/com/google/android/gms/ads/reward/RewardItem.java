// Stand-in for Google Mobile Ads, which no registry here serves: the reward of a watched video.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
