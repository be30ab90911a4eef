/*
 * Stand-in for the SponsorPay SDK's validation results (the two the adapter uses).
 */
package com.sponsorpay.publisher.mbe.mediation;

public enum SPTPNVideoValidationResult {
	SPTPNValidationSuccess,
	SPTPNValidationNoVideoAvailable
}
