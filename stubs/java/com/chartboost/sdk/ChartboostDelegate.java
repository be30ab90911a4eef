/*
 * Stand-in for the Chartboost SDK's delegate: only the rewarded-video callbacks (the video of a
 * location displayed, completed, closed) that Chartboost.showRewardedVideo reports.
 */
package com.chartboost.sdk;

public interface ChartboostDelegate {

	void didDisplayRewardedVideo(String location);

	void didCompleteRewardedVideo(String location);

	void didCloseRewardedVideo(String location);
}
