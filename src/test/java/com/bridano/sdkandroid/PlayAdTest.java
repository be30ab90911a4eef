/*
 * Drives rewarded-ad views of the demo-game's menu placement through the SDK and the AdServer,
 * then checks the callbacks the recorder saw and the server paths that were hit. Before each test,
 * the ADV1 banner and movie must be saved. Then play asks for the ad, waits for the view to start
 * and shows the movie with a Robolectric MediaInfo of given duration and preparation delay. Hit
 * counts are read before acting and compared with at-least checks, because every test of the class
 * shares the server and it keeps earlier hits.
 */
package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridano.example.Host;
import com.bridano.sdkandroid.core.BridaNoManagerBase;
import com.bridano.sdkandroid.extensions.MovieActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class PlayAdTest extends OnlineTestBase {

	@Before
	public void startOnline() {
		start("demo-game");
		// As on a device, the banner is saved before the movie's longer download ends.
		assertTrue(Host.idle(15000, () -> new File(activity.getDir("banners", 0), "ADV1-11.png").exists()));
		// The movie file play needs must be in the files directory before any test goes on.
		assertTrue(Host.drive(15000, () -> cached("ADV1-11-720p.mp4")));
	}

	/**
	 * Plays the menu's ad once its view start request is answered.
	 */
	private ActivityController<MovieActivity> play(MediaInfo movie) {
		bridaNo.playAdForPlacement(activity, "menu", -1);
		assertTrue(Host.drive(15000, () -> Host.viewStarted(activity)));
		return Host.showStartedMovie(activity, movie);
	}

	/**
	 * On a device whose locale writes Arabic digits, which the server's dates must not carry.
	 */
	@Test
	@Config(qualifiers = "ar")
	public void aWatchedAdIsValidatedWithItsReward() {
		// Read before the view, so the last check needs one more of each, whatever earlier tests
		// sent.
		int quartiles = hits("/track/ADV1/AdVideoFirstQuartile");
		int completes = hits("/track/ADV1/AdVideoComplete");
		int fetches = hits("/v1/delivery/demo-game/");
		// A 2000 ms movie that takes 50 ms to prepare; the 2500 ms passed below is more than its
		// whole duration.
		ActivityController<MovieActivity> movie = play(new MediaInfo(2000, 50));
		// Appearance is reported once play returns, before any time passes.
		assertEquals(1, recorder.count("bridaNoViewWillAppear"));

		Host.passTime(2500);

		// The server parses eventDate with ASCII digits and answers 400 to anything else, so a
		// success here under the Arabic locale shows the SDK's dates keep ASCII digits.
		assertTrue(Host.drive(15000, () -> recorder.count("bridaNoDidValidateView") == 1));
		assertEquals("bridaNoViewDidDisappearWithViewInformation VC_STATUS_CODE_SUCCESS reward=50", recorder.last("bridaNoViewDidDisappear"));
		assertEquals("bridaNoDidValidateView VC_STATUS_CODE_SUCCESS reward=50", recorder.last("bridaNoDidValidateView"));
		assertTrue(movie.get().isFinishing());
		// A watched view leads to a new campaign fetch and to the first quartile and complete
		// trackers.
		assertTrue(Host.drive(15000, () -> hits("/v1/delivery/demo-game/") >= fetches + 1
				&& hits("/track/ADV1/AdVideoFirstQuartile") >= quartiles + 1 && hits("/track/ADV1/AdVideoComplete") >= completes + 1));
	}

	@Test
	public void volumeTrackersAndBackCancelsWithoutValidation() {
		int cancels = hits("/track/ADV1/AdUserCancel");
		int mutes = hits("/track/ADV1/AdVideoVolumeMute");
		ActivityController<MovieActivity> movie = play(new MediaInfo(2000, 50));
		Host.passTime(500);
		// A volume change with stream value 0 is expected to send the mute tracker.
		movie.get().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0));
		assertTrue(Host.drive(15000, () -> hits("/track/ADV1/AdVideoVolumeMute") >= mutes + 1));
		// Read after the mute, so the refetch counted below comes from the back press.
		int fetches = hits("/v1/delivery/demo-game/");

		movie.get().onBackPressed();

		// The campaigns are fetched again once the view complete answer has been handled.
		assertTrue(Host.drive(15000, () -> hits("/track/ADV1/AdUserCancel") >= cancels + 1 && hits("/v1/delivery/demo-game/") > fetches));
		// A cancelled view still reports the reward of 50 when it disappears but is never
		// validated.
		assertEquals("bridaNoViewDidDisappearWithViewInformation VC_STATUS_CODE_CANCEL reward=50", recorder.last("bridaNoViewDidDisappear"));
		assertEquals(0, recorder.count("bridaNoDidValidateView"));
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void aPlayerErrorReportsAnError() {
		MediaInfo broken = new MediaInfo(2000, 50);
		// The player fails with what 1 and extra 0 at 500 ms into the 2000 ms movie, and the 1000
		// ms passed below goes past that point.
		broken.scheduleErrorAtOffset(500, 1, 0);
		ActivityController<MovieActivity> movie = play(broken);

		Host.passTime(1000);

		assertTrue(Host.drive(15000, () -> recorder.count("bridaNoDidValidateView") == 1));
		assertEquals("bridaNoViewDidDisappearWithViewInformation VC_STATUS_CODE_ERROR reward=50", recorder.last("bridaNoViewDidDisappear"));
		// The disappear callback keeps the reward of 50, while the validate callback carries 0 for
		// the error.
		assertEquals("bridaNoDidValidateView VC_STATUS_CODE_ERROR reward=0", recorder.last("bridaNoDidValidateView"));
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void aPlayerErrorWithoutCallbackStillCompletesTheView() {
		// With no callback set, the view must still be reported to the server as complete.
		BridaNoManagerBase.getInstance().setBridaNoCallBack(null);
		int completes = hits("/v1/view/complete");
		MediaInfo broken = new MediaInfo(2000, 50);
		broken.scheduleErrorAtOffset(500, 1, 0);
		ActivityController<MovieActivity> movie = play(broken);

		Host.passTime(1000);

		assertTrue(Host.drive(15000, () -> hits("/v1/view/complete") >= completes + 1));
		assertTrue(movie.get().isFinishing());
	}

	@Test
	public void aStartRequestThatTimesOutIsSentAgain() {
		int starts = hits("/v1/view/start");
		// The server sleeps 4000 ms before answering only the first matching request and removes
		// the hold, so the second start request is answered at once.
		server.holdNext("/v1/view/start", 4000);
		bridaNo.playAdForPlacement(activity, "menu", -1);

		// The answer comes after the request's timeout; the retry waits on the looper's clock.
		assertTrue(Host.drive(30000, () -> {
			// Time is passed inside the condition so the retry can fire; two start hits mean the
			// first request plus one retry.
			Host.passTime(200);
			return hits("/v1/view/start") >= starts + 2;
		}));
		assertTrue(Host.drive(15000, () -> Host.viewStarted(activity)));
		// The retried start then leads to a normal watched view.
		Host.showStartedMovie(activity, new MediaInfo(2000, 50));
		Host.passTime(2500);
		assertTrue(Host.drive(15000, () -> recorder.count("bridaNoDidValidateView") == 1));
		assertEquals("bridaNoDidValidateView VC_STATUS_CODE_SUCCESS reward=50", recorder.last("bridaNoDidValidateView"));
	}

	@Test
	public void aRotationDuringTheAdSendsEachTrackerOnce() {
		// Each quartile tracker's count before the view, so the check below can show the recreate
		// sent none a second time.
		String[] quartiles = { "/track/ADV1/AdVideoFirstQuartile", "/track/ADV1/AdVideoMidpoint", "/track/ADV1/AdVideoThirdQuartile" };
		int[] before = new int[quartiles.length];
		for (int i = 0; i < quartiles.length; i++)
			before[i] = hits(quartiles[i]);
		int completes = hits("/track/ADV1/AdVideoComplete");
		// At 1500 ms into this 4000 ms movie, the first quartile (1000 ms) has passed and the
		// midpoint (2000 ms) has not, so the rotation falls between them.
		ActivityController<MovieActivity> movie = play(new MediaInfo(4000, 50));
		Host.passTime(1500);

		// +land adds landscape to the current qualifiers; recreate then rebuilds the activity the
		// way a rotation does.
		RuntimeEnvironment.setQualifiers("+land");
		movie.recreate();
		// 3000 more ms bring the total to 4500, past the 4000 ms end.
		Host.passTime(3000);

		assertTrue(Host.drive(15000, () -> recorder.count("bridaNoDidValidateView") == 1 && hits("/track/ADV1/AdVideoComplete") > completes));
		// Exactly one more hit per quartile, with the path as the failure message.
		for (int i = 0; i < quartiles.length; i++)
			assertEquals(quartiles[i], before[i] + 1, hits(quartiles[i]));
	}

	@Test
	public void aPlacementWithoutVideoPlaysNothing() {
		// The shop placement must show no movie and fire no appear callback, yet the recorder has
		// seen a campaigns update.
		bridaNo.playAdForPlacement(activity, "shop", -1);

		assertNull(Host.showStartedMovie(activity, new MediaInfo(2000, 50)));
		assertEquals(0, recorder.count("bridaNoViewWillAppear"));
		assertNotNull(recorder.last("bridaNoCampaignsUpdate"));
	}
}
