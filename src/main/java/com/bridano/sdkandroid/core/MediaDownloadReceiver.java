/*
 * Forwards each download result broadcast to the manager, passing the campaign id and status
 * string from the intent's extras straight to campaignUpdated.
 */
package com.bridano.sdkandroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the results of MediaDownloadService to the manager's campaign list.
 */
public class MediaDownloadReceiver extends BroadcastReceiver {

	/**
	 * The manager whose campaign list each result updates.
	 */
	private final BridaNoManagerBase mBridaNoManager;

	public MediaDownloadReceiver(BridaNoManagerBase bridaNoManager) {
		mBridaNoManager = bridaNoManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mBridaNoManager.campaignUpdated(intent.getStringExtra(MediaDownloadService.EXTRA_CAMPAIGN_ID), intent.getStringExtra(MediaDownloadService.EXTRA_STATUS));
	}
}
