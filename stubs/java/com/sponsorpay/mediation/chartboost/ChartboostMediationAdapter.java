/*
 * Stand-in for the SponsorPay SDK's Chartboost mediation adapter: only whether it asks to cache a
 * rewarded video.
 */
package com.sponsorpay.mediation.chartboost;

public class ChartboostMediationAdapter {

	private final boolean shouldCacheRewardedVideo;

	public ChartboostMediationAdapter(boolean shouldCacheRewardedVideo) {
		this.shouldCacheRewardedVideo = shouldCacheRewardedVideo;
	}

	public boolean shouldCacheRewardedVideo() {
		return shouldCacheRewardedVideo;
	}
}
