/*
 * Sends one Google Analytics Measurement Protocol hit per call. It first waits for the advertising
 * ID lookup, then builds the collect URL and queues it on the shared Volley queue as an image
 * request. ERROR events become event hits carrying category, action and label, while the three
 * view types become screenview hits with a fixed screen name. The hit is built on the
 * advertising-ID worker thread, not the calling one.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * Analytics class: used to have some statistics
 *
 */
public class Analytics {
	
	//attributes
	
	public enum EventType { ERROR, VIEW, VIEWCAMPAIGNS, VIEWLANDING }
	
	public enum EventCategory { Error, Info, View }
	
	//constructor
	public Analytics() {
		
	}
	
	public void sendAnalytics(final Context context, final EventType eventType, final EventCategory ec,final String tid, final String ea, final String el, final String an) {
		
		new AdvertisingId(context, null, null, new AdvertisingIdInterface() {

			@Override
			public void updateAdvertisingId(AdvertisingIdClient.Info adInfo) {
				Uri.Builder builtUri = Uri.parse("http://www.google-analytics.com/collect?").buildUpon();
				builtUri.appendQueryParameter("v", "1");
				builtUri.appendQueryParameter("tid", tid);
				builtUri.appendQueryParameter("an", an);
				builtUri.appendQueryParameter("av", "1.1.6");
				builtUri.appendQueryParameter("aiid", "bridano_android_sdk");
				// The client ID is the advertising ID when it was obtained and the device's
				// ANDROID_ID setting otherwise.
				if (adInfo != null)
					builtUri.appendQueryParameter("cid", adInfo.getId());
				else
					builtUri.appendQueryParameter("cid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
				
				// ec, ea and el are only sent for ERROR and are ignored for the other event types.
				if (eventType == EventType.ERROR)
				{
					builtUri.appendQueryParameter("t", "event");
					
					builtUri.appendQueryParameter("ec", ec.toString());
					builtUri.appendQueryParameter("ea", ea);
					builtUri.appendQueryParameter("el", el);
					
				} else if (eventType == EventType.VIEW) {
					builtUri.appendQueryParameter("t", "screenview");
					
					builtUri.appendQueryParameter("cd", "VideoPlayer");
				} else if (eventType == EventType.VIEWCAMPAIGNS) {
					builtUri.appendQueryParameter("t", "screenview");
					
					builtUri.appendQueryParameter("cd", "GetCampaigns");
				} else if (eventType == EventType.VIEWLANDING) {
					builtUri.appendQueryParameter("t", "screenview");
					
					builtUri.appendQueryParameter("cd", "Landing");
				}
				
				URL url = null;
				try {
					// A failed conversion is only logged, and the null check below then drops the
					// hit.
					url = new URL(builtUri.build().toString());
				} catch (MalformedURLException e) {
					Logger.log(false, Analytics.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
				}
				
				if(url != null){
					// Zero width and height ask Volley not to scale the returned image, since only
					// the request reaching the server matters and not the bitmap.
					ImageRequest imageRequest = new ImageRequest(url.toString(),
				        new Response.Listener<Bitmap>() {
				            @Override
				            public void onResponse(Bitmap response) {
				            	Logger.log(false, "com.bridano.sdkandroid", "Analytics correctly sent", Logger.LOG_STATE.LOG_DEV);
				            }
				        }, 0, 0, null,
				            new Response.ErrorListener() {
				                @Override
				                public void onErrorResponse(VolleyError error) {
				                }
				            });
				
					// This sets a 3000 ms initial timeout, up to 2 retries and a multiplier of 2.
					// Volley grows the timeout by itself times the multiplier, so the three
					// attempts wait 3000, 9000 and 27000 ms.
					imageRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2f));
					
					// Add the request to the RequestQueue.
					NetworkQueue.getInstance(context).addToRequestQueue(imageRequest);
				}
			}
		});
		
	}
	
}
