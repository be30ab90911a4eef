/*
 * Stand-in for the SponsorPay SDK's SPBrandEngageMediationAdapter: the engagement's events are
 * recorded, in order, for the host part to read.
 */
package com.sponsorpay.publisher.mbe.mediation;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class SPBrandEngageMediationAdapter<V> {

	protected V mAdapter;
	private final List<String> events = new ArrayList<String>();

	public SPBrandEngageMediationAdapter(V adapter) {
		mAdapter = adapter;
	}

	public abstract void videosAvailable(Context context);

	public abstract void startVideo(Activity parentActivity);

	/** Host part: the events so far. */
	public List<String> getEvents() {
		return events;
	}

	protected void sendValidationEvent(SPTPNVideoValidationResult result) {
		events.add("validation " + result);
	}

	protected void notifyVideoStarted() {
		events.add("started");
	}

	protected void notifyVideoError() {
		events.add("error");
	}

	protected void notifyCloseEngagement() {
		events.add("closed");
	}

	protected void setVideoPlayed() {
		events.add("played");
	}
}
