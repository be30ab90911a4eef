/*
 * Adapts Chartboost rewarded video to the SponsorPay Brand Engage mediation flow, using one fixed
 * location name for caching, checking and showing. The constructor caches a video up front when
 * the wrapped adapter asks for it. videosAvailable enables prefetch, requests a cache and reports
 * success or no-video from an immediate hasRewardedVideo check. startVideo shows a video only if
 * one is cached and otherwise reports a video error. The fyber-prefixed methods forward to the
 * inherited notification methods, so code holding the IFyberChartboostMBE interface can drive
 * them.
 */
package com.sponsorpay.mediation.chartboost.mbe;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.sponsorpay.mediation.chartboost.ChartboostMediationAdapter;
import com.sponsorpay.publisher.mbe.mediation.SPBrandEngageMediationAdapter;
import com.sponsorpay.publisher.mbe.mediation.SPTPNVideoValidationResult;

public class ChartboostVideoMediationAdapter
		extends
		SPBrandEngageMediationAdapter<ChartboostMediationAdapter> implements IFyberChartboostMBE {

	private static final String TAG = ChartboostVideoMediationAdapter.class
			.getSimpleName();

	public ChartboostVideoMediationAdapter(ChartboostMediationAdapter adapter) {
		super(adapter);
		if (mAdapter.shouldCacheRewardedVideo()) {
			Chartboost.cacheRewardedVideo("fyber_rewarded_video");
		}
	}

	@Override
	public void videosAvailable(Context context) {
		Chartboost.setShouldPrefetchVideoContent(true);
		Chartboost.cacheRewardedVideo("fyber_rewarded_video");
		sendValidationEvent(Chartboost
				.hasRewardedVideo("fyber_rewarded_video") ? SPTPNVideoValidationResult.SPTPNValidationSuccess
				: SPTPNVideoValidationResult.SPTPNValidationNoVideoAvailable);

	}

	@Override
	public void startVideo(Activity parentActivity) {
		if (Chartboost.hasRewardedVideo("fyber_rewarded_video")) {
			Chartboost.showRewardedVideo("fyber_rewarded_video");
		} else {
			notifyVideoError();
		}

	}

	@Override
	public void fyberSendValidationEvent(SPTPNVideoValidationResult result) {
		sendValidationEvent(result);
	}

	@Override
	public void fyberNotifyVideoStarted() {
		notifyVideoStarted();
	}

	@Override
	public void fyberNotifyVideoError() {
		notifyVideoError();
	}

	@Override
	public void fyberNotifyCloseEngagement() {
		notifyCloseEngagement();
	}

	@Override
	public void fyberSetVideoPlayed() {
		setVideoPlayed();
	}
}
