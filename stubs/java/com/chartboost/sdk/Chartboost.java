/*
 * Stand-in for the Chartboost SDK's static API. Caching a location's rewarded video loads it on
 * the main thread a moment later (LOAD_MS); the location then has a video, and showing it uses it
 * up and reports to the delegate, on the main thread, that the video was displayed, completed and
 * closed.
 */
package com.chartboost.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {

	/** How long the load of a video takes. */
	public static final long LOAD_MS = 1000;

	private static final Set<String> cached = new HashSet<String>();
	private static ChartboostDelegate delegate;

	private Chartboost() {
	}

	/**
	 * The stand-in always loads the whole video.
	 */
	public static void setShouldPrefetchVideoContent(boolean prefetch) {
	}

	public static void cacheRewardedVideo(final String location) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (Chartboost.class) {
					cached.add(location);
				}
			}
		}, LOAD_MS);
	}

	public static synchronized boolean hasRewardedVideo(String location) {
		return cached.contains(location);
	}

	public static synchronized void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static synchronized void showRewardedVideo(final String location) {
		final ChartboostDelegate shownTo = delegate;
		if (!cached.remove(location) || shownTo == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				shownTo.didDisplayRewardedVideo(location);
				shownTo.didCompleteRewardedVideo(location);
				shownTo.didCloseRewardedVideo(location);
			}
		});
	}
}
