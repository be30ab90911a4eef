package com.bridano.sdkandroid.core;

/**
 * Answer to the campaign request (and form of dictionnary.json): a code and the campaigns.
 */
public class RequestCampaigns {
	/**
	 * Gson fills the fields by name; they must match the JSON keys.
	 */
	private int code;
	private DataJSON data;

	public int getCode() {
		return code;
	}

	public DataJSON getData() {
		return data;
	}
}
