/*
 * Runs the SDK in local mode with the offline game id. Only the bundled local placements are
 * available, and their movie and banner are written to the app's storage. Each of two plays is
 * checked through the Recorder's event counts and last messages.
 */
package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridano.example.Host;
import com.bridano.example.Recorder;
import com.bridano.sdkandroid.extensions.BridaNo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalModeTest {

	@Test
	public void bundledCampaignsPlayWithoutServer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Recorder recorder = new Recorder(false);
		BridaNo bridaNo = BridaNo.getInstance();

		bridaNo.init(activity, "*-VCOfflineMode-*", recorder);

		assertTrue(bridaNo.videoIsAvailableForPlacement("local-menu"));
		assertTrue(bridaNo.videoIsAvailableForPlacement("local-bonus"));
		// A server placement is not available in local mode.
		assertFalse(bridaNo.videoIsAvailableForPlacement("menu"));
		assertTrue(new File(activity.getFilesDir(), "LOCAL1-1-l.mp4").exists());
		assertTrue(new File(activity.getDir("banners", 0), "LOCAL2-2.png").exists());

		// Two plays check that a second play works after the first, with each count rising by
		// exactly one.
		for (int play = 1; play <= 2; play++) {
			bridaNo.playAdForPlacement(activity, "local-menu", -1);
			assertNotNull(Host.showStartedMovie(activity, new MediaInfo(2000, 50)));
			Host.passTime(2500);

			assertEquals(play, recorder.count("bridaNoViewWillAppear"));
			assertEquals("bridaNoViewDidDisappearWithViewInformation VC_STATUS_CODE_SUCCESS reward=10", recorder.last("bridaNoViewDidDisappear"));
			// The disappear event reports success with reward 10, while validation reports an
			// error with the same reward; BridaNoManager sends no start request in local mode.
			assertEquals("bridaNoDidValidateView VC_STATUS_CODE_ERROR reward=10", recorder.last("bridaNoDidValidateView"));
			assertEquals(play, recorder.count("bridaNoDidValidateView"));
		}
	}
}
