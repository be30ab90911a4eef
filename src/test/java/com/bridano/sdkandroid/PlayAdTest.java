package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridano.example.Host;
import com.bridano.sdkandroid.extensions.MovieActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;


@RunWith(RobolectricTestRunner.class)
public class PlayAdTest extends OnlineTestBase {

	@Before
	public void startOnline() {
		start("demo-game");
		assertTrue(Host.drive(15000, () -> cached("ADV1-11-720p.mp4")));
	}

	/**
	 * Plays the menu's ad once its view start request is answered.
	 */
	private ActivityController<MovieActivity> play(MediaInfo movie) {
		int starts = hits("/v1/view/start");
		bridaNo.playAdForPlacement(activity, "menu", -1);
		assertTrue(Host.drive(15000, () -> hits("/v1/view/start") == starts + 1));
		Host.settle();
		return Host.showStartedMovie(activity, movie);
	}

	@Test
	public void aWatchedAdIsValidatedWithItsReward() {
		int quartiles = hits("/track/ADV1/AdVideoFirstQuartile");
		int completes = hits("/track/ADV1/AdVideoComplete");
		int fetches = hits("/v1/delivery/demo-game/");
		ActivityController<MovieActivity> movie = play(new MediaInfo(2000, 50));
		assertEquals(1, recorder.count("bridaNoViewWillAppear"));

		Host.passTime(2500);

		assertTrue(Host.drive(15000, () -> recorder.count("bridaNoDidValidateView") == 1));
		assertEquals("bridaNoViewDidDisappearWithViewInformation VC_STATUS_CODE_SUCCESS reward=50", recorder.last("bridaNoViewDidDisappear"));
		assertEquals("bridaNoDidValidateView VC_STATUS_CODE_SUCCESS reward=50", recorder.last("bridaNoDidValidateView"));
		assertTrue(movie.get().isFinishing());
		assertTrue(Host.drive(15000, () -> hits("/v1/delivery/demo-game/") >= fetches + 1
				&& hits("/track/ADV1/AdVideoFirstQuartile") == quartiles + 1 && hits("/track/ADV1/AdVideoComplete") == completes + 1));
	}

	@Test
	public void volumeTrackersAndBackCancelsWithoutValidation() {
		int cancels = hits("/track/ADV1/AdUserCancel");
		int mutes = hits("/track/ADV1/AdVideoVolumeMute");
		ActivityController<MovieActivity> movie = play(new MediaInfo(2000, 50));
		Host.passTime(500);
		movie.get().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0));
		assertTrue(Host.drive(15000, () -> hits("/track/ADV1/AdVideoVolumeMute") == mutes + 1));

		movie.get().onBackPressed();

		assertTrue(Host.drive(15000, () -> hits("/track/ADV1/AdUserCancel") == cancels + 1 && hits("/v1/view/complete") > 0));
		Host.settle();
		assertEquals("bridaNoViewDidDisappearWithViewInformation VC_STATUS_CODE_CANCEL reward=50", recorder.last("bridaNoViewDidDisappear"));
		assertEquals(0, recorder.count("bridaNoDidValidateView"));
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void aPlayerErrorReportsAnError() {
		MediaInfo broken = new MediaInfo(2000, 50);
		broken.scheduleErrorAtOffset(500, 1, 0);
		ActivityController<MovieActivity> movie = play(broken);

		Host.passTime(1000);

		assertTrue(Host.drive(15000, () -> recorder.count("bridaNoDidValidateView") == 1));
		assertEquals("bridaNoViewDidDisappearWithViewInformation VC_STATUS_CODE_ERROR reward=50", recorder.last("bridaNoViewDidDisappear"));
		assertEquals("bridaNoDidValidateView VC_STATUS_CODE_ERROR reward=0", recorder.last("bridaNoDidValidateView"));
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void aStartRequestThatTimesOutIsSentAgain() {
		int starts = hits("/v1/view/start");
		server.holdNext("/v1/view/start", 4000);
		bridaNo.playAdForPlacement(activity, "menu", -1);
		assertTrue(Host.drive(15000, () -> hits("/v1/view/start") == starts + 1));
		Host.drive(4500, () -> false);

		Host.passTime(9000);

		assertTrue(Host.drive(15000, () -> hits("/v1/view/start") == starts + 2));
		Host.settle();
		Host.showStartedMovie(activity, new MediaInfo(2000, 50));
		Host.passTime(2500);
		assertTrue(Host.drive(15000, () -> recorder.count("bridaNoDidValidateView") == 1));
		assertEquals("bridaNoDidValidateView VC_STATUS_CODE_SUCCESS reward=50", recorder.last("bridaNoDidValidateView"));
	}

	@Test
	public void aPlacementWithoutVideoPlaysNothing() {
		bridaNo.playAdForPlacement(activity, "shop", -1);

		assertNull(Host.showStartedMovie(activity, new MediaInfo(2000, 50)));
		assertEquals(0, recorder.count("bridaNoViewWillAppear"));
		assertNotNull(recorder.last("bridaNoCampaignsUpdate"));
	}
}
