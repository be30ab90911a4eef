package com.bridano.sdkandroid.core;

/**
 * AsyncResponseStart interface
 * Used to hand over a campaign when it is ready to be played
 */

interface AsyncResponseStart extends AsyncResponse {
	// returns the campaign
	void processFinish(Campaign campaignModel);
}
