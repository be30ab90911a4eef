/*
 * Stand-in for the Chartboost SDK's static API: a location has a rewarded video once cached, and
 * showing it uses it up.
 */
package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {

	private static final Set<String> cached = new HashSet<String>();
	private static boolean shouldPrefetchVideoContent = false;

	private Chartboost() {
	}

	public static synchronized void setShouldPrefetchVideoContent(boolean prefetch) {
		shouldPrefetchVideoContent = prefetch;
	}

	public static synchronized void cacheRewardedVideo(String location) {
		cached.add(location);
	}

	public static synchronized boolean hasRewardedVideo(String location) {
		return cached.contains(location);
	}

	public static synchronized void showRewardedVideo(String location) {
		cached.remove(location);
	}
}
