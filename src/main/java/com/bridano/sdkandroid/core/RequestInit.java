package com.bridano.sdkandroid.core;

/**
 * Answer to the init request: a code and the settings of the game.
 */
public class RequestInit {
	private int code;
	/**
	 * The JSON key is "data", although the getter names it settings.
	 */
	private SettingsApp data;

	public int getCode() {
		return code;
	}

	public SettingsApp getSettingsApp() {
		return data;
	}
}
