package com.bridano.sdkandroid.core.interfaces;

import com.bridano.sdkandroid.core.BridaNoBase;

import java.util.HashMap;

/**
 * What the app hears back from the SDK.
 */
public interface BridaNoCallBack {

	/**
	 * The list of campaigns or the state of one of them changed.
	 */
	void bridaNoCampaignsUpdate();

	/**
	 * The player is about to be shown.
	 */
	void bridaNoViewWillAppear();

	/**
	 * The player is gone; the data holds the status code and the reward.
	 */
	void bridaNoViewDidDisappearWithViewInformation(HashMap<BridaNoBase.VCData, String> data);

	/**
	 * The server validated (or refused) the view; the data holds the status code and the reward.
	 */
	void bridaNoDidValidateView(HashMap<BridaNoBase.VCData, String> data);
}
