/*
 * Static connectivity check: a missing connectivity service or no active network both read as not
 * connected, so callers get false rather than a null dereference.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class Utils {

	private Utils() {
	}

	/**
	 * @return true when the device has a connected network
	 */
	static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
