/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, on a device without Play services.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Context is ignored, unlike Play services, which checks the device.
		return ConnectionResult.SERVICE_MISSING;
	}
}
