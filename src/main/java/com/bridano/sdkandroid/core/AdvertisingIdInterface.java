package com.bridano.sdkandroid.core;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 
 * AdvertisingIdInterface interface: used to return the advertisingId from the AdvertisingId class to its caller
 *
 */
interface AdvertisingIdInterface {
	//return advertising id
	void updateAdvertisingId(AdvertisingIdClient.Info adInfo);
}
