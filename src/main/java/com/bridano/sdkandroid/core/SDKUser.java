/*
 * Keeps, in one private SharedPreferences file, whether the SDK has run on this device and the SDK
 * version last stored, so callers can tell a first launch or a version change.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK remembers of this device between launches.
 */
public class SDKUser {

	private static final String PREFERENCES = "com.bridano.sdkandroid.user";
	private static final String KEY_LAUNCHED = "launched";
	private static final String KEY_SDK_VERSION = "sdkVersion";

	private static SDKUser instance = null;
	private final SharedPreferences mPreferences;

	private SDKUser(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized SDKUser getInstance(Context context) {
		// The instance is rebuilt when the context yields a different preferences object, as with
		// a new application.
		if (instance == null || instance.mPreferences != context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))
			instance = new SDKUser(context);
		return instance;
	}

	public boolean isAlreadyLaunched() {
		return mPreferences.getBoolean(KEY_LAUNCHED, false);
	}

	public void firstLaunch(String sdkVersion) {
		// commit writes both values synchronously, so a following read sees them.
		mPreferences.edit().putBoolean(KEY_LAUNCHED, true).putString(KEY_SDK_VERSION, sdkVersion).commit();
	}

	/**
	 * Stores the SDK version.
	 * @return true when it differs from the one stored before
	 */
	public boolean setSdkVersion(String sdkVersion) {
		// Nothing stored yet gives null, which never equals the version, so it is stored and true
		// returned; after firstLaunch with the same version, false.
		if (sdkVersion.equals(mPreferences.getString(KEY_SDK_VERSION, null)))
			return false;
		mPreferences.edit().putString(KEY_SDK_VERSION, sdkVersion).commit();
		return true;
	}
}
