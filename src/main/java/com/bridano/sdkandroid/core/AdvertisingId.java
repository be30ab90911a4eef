/*
 * Fetches the Google Play advertising ID info on a new background thread and reports it through
 * the callback given to the constructor, so the result arrives on that thread rather than the
 * caller's. Any failure, including Play services being missing or needing repair, is reported as
 * null.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * 
 * AdvertisingId class: get the advertisingId from the GooglePlay Service
 *
 */
class AdvertisingId {
	
	//advertisingId interface (communicator)
	private final AdvertisingIdInterface mAdvertisingIdInterface;
	
	/**
	 * Constructor that starts getting the advertising id
	 */
	public AdvertisingId(Context context, String gameId, String appName, AdvertisingIdInterface advertisingIdInterface) {
		
		// Assigned before the thread is started, so the worker never sees a null callback.
		this.mAdvertisingIdInterface = advertisingIdInterface;
		
		// get the advertisingId on a background thread
		getAdvertisingId(context, gameId, appName);
		
	}
	
	private void getAdvertisingId(final Context context, final String gameId, final String appName) {
	        Thread thr = new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
	                    mAdvertisingIdInterface.updateAdvertisingId(adInfo);
	                } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e){
	                	// The specific catch and the general catch both pass null, so the caller
	                	// only has to handle an Info that is either present or null.
	                	mAdvertisingIdInterface.updateAdvertisingId(null);
	                } catch (Exception exception) {
	                	mAdvertisingIdInterface.updateAdvertisingId(null);
	                }
	            }
	        });
	        thr.start();
	}
	
}
