package com.bridano.sdkandroid.core;

/**
 * AsyncResponseFetchCampaigns interface
 * Used to signal that fetching the campaigns has finished
 */

interface AsyncResponseFetchCampaigns {
	void processFinish(RequestCampaigns requestCampaigns);
	/**
	 * Reports new data for a single campaign, keyed by its id.
	 */
	void campaignUpdated(String campaignId, String data);
}
