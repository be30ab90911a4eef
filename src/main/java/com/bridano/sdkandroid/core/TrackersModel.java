package com.bridano.sdkandroid.core;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * One tracking event of a campaign and the URLs to call when it happens.
 */
public class TrackersModel implements Serializable {
	/**
	 * No setter: nothing in this class writes these fields.
	 */
	private String event;
	private String[] urls;

	public String getEvent() {
		return event;
	}

	public String[] getUrls() {
		return urls;
	}

	/**
	 * The JSON form, read back by Campaign.toString.
	 */
	@Override
	public String toString() {
		// A new Gson on each call; by Gson's default, null fields are left out of the JSON.
		return new Gson().toJson(this);
	}
}
