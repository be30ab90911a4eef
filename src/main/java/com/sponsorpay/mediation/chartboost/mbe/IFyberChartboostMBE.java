package com.sponsorpay.mediation.chartboost.mbe;

import com.sponsorpay.publisher.mbe.mediation.SPTPNVideoValidationResult;

/**
 * Lets Chartboost's callbacks reach the engagement events of the mediation adapter.
 */
public interface IFyberChartboostMBE {

	/**
	 * Passes on the outcome of checking for a video, as a SPTPNVideoValidationResult.
	 */
	void fyberSendValidationEvent(SPTPNVideoValidationResult result);

	void fyberNotifyVideoStarted();

	void fyberNotifyVideoError();

	void fyberNotifyCloseEngagement();

	void fyberSetVideoPlayed();
}
