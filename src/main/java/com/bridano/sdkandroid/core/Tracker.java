package com.bridano.sdkandroid.core;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Calls the URLs of a tracking event.
 */
public class Tracker {

	/**
	 * @param urls the URLs to call; null does nothing
	 * @param tag who sends them, for the log
	 */
	public void sendTracker(Context context, String[] urls, final String tag) {
		// A null list sends nothing; an empty one sends no request either.
		if (urls == null)
			return;

		// Each URL is its own request, so one failing URL does not stop the others; answers are
		// only logged.
		for (final String url : urls) {
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.log(false, tag, "Tracker sent: " + url, Logger.LOG_STATE.LOG_DEV);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.log(Parameters.getInstance().isVerboseTag(), tag, "Tracker failed: " + url, Logger.LOG_STATE.LOG_ERROR);
				}
			});
			// Requests are queued and this method returns before any of them is answered.
			NetworkQueue.getInstance(context).addToRequestQueue(request);
		}
	}
}
