package com.bridano.sdkandroid.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the SDK.
 */
public class NetworkQueue {

	private static NetworkQueue instance = null;
	private final Context mContext;
	private final RequestQueue mRequestQueue;

	private NetworkQueue(Context context) {
		// The application context is kept, so the queue holds no activity.
		mContext = context.getApplicationContext();
		mRequestQueue = Volley.newRequestQueue(mContext);
	}

	/**
	 * A new application (as after a restart of the app's process) gets a new queue.
	 */
	public static synchronized NetworkQueue getInstance(Context context) {
		// Compared by identity. A different application context stops the old queue, and its
		// pending requests are dropped with it.
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			if (instance != null)
				instance.mRequestQueue.stop();
			instance = new NetworkQueue(context);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}

	/**
	 * Cancels every pending request.
	 */
	public void clearQueue(Context context) {
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}
}
