/*
 * Stand-in for Adobe AIR's FREContext (AIR does not run here). The host part gives it the
 * activity and a listener; status events go to that listener at once.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

	/** What the host part does with a status event. */
	public interface StatusListener {
		void onStatus(FREContext context, String code, String level);
	}

	private Activity activity;
	private StatusListener statusListener;

	/** Host part: the activity AIR runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Host part: where status events go. */
	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		// Calls the listener at once, unlike AIR, which dispatches the event asynchronously.
		if (statusListener != null)
			statusListener.onStatus(this, code, level);
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
