/*
 * Checks the online start against the stub server through OnlineTestBase's start, hits (the
 * requests to a path), cached (a file in the files directory) and recorder. The tests cover
 * caching per placement, user infos in the campaign query, connectivity and app name, the limit on
 * init retries, the timing of the repeated fetch and init, dropping work on onStop, the version
 * warning, faulty campaigns, and inactive games. Request counts are taken as differences from a
 * baseline read before start.
 */
package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.bridano.example.Host;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserGender;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserInfos;
import com.bridano.sdkandroid.core.BridaNoManagerBase;
import com.bridano.sdkandroid.core.NetworkQueue;
import com.bridano.sdkandroid.core.SettingsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineStartTest extends OnlineTestBase {

	@Test
	public void initCachesOneVideoAPlacement() throws Exception {
		// A stale movie created before start must be deleted by the end of the test.
		assertTrue(new File(activity.getFilesDir(), "OLD1-3-720p.mp4").createNewFile());
		start("demo-game");

		assertTrue(Host.drive(15000, () -> cached("ADV1-11-720p.mp4") && cached("ADV3-21-480p.mp4")));
		assertTrue(bridaNo.videoIsAvailableForPlacement("menu"));
		assertTrue(bridaNo.videoIsAvailableForPlacement("level-end"));
		// A placement with no campaign, and the empty placement, both answer false.
		assertFalse(bridaNo.videoIsAvailableForPlacement("shop"));
		assertFalse(bridaNo.videoIsAvailableForPlacement(""));
		assertTrue(recorder.count("bridaNoCampaignsUpdate") > 0);
		// The second movie of a placement that already has a cached video is not downloaded.
		assertEquals(0, hits("/media/ADV2-12.mp4"));
		assertFalse(cached("OLD1-3-720p.mp4"));
	}

	@Test
	public void userInfosReachTheCampaignRequestsBeforeAndAfterInit() {
		Map<VCUserInfos, String> infos = new HashMap<VCUserInfos, String>();
		infos.put(VCUserInfos.VC_USER_APP_ID, "player-7");
		infos.put(VCUserInfos.VC_USER_BIRTH_YEAR, "1990");
		infos.put(VCUserInfos.VC_USER_GENDER, VCUserGender.VC_USER_GENDER_FEMALE.toString());
		bridaNo.setUserInfos(infos);
		bridaNo.setVerboseTag(true);
		int fetches = hits("/v1/delivery/demo-game/");
		start("demo-game");

		// User infos set before init reach the first campaign query.
		assertTrue(Host.drive(15000, () -> hits("/v1/delivery/demo-game/") >= fetches + 1));
		Map<String, String> query = server.lastCampaignQuery("demo-game");
		assertEquals("player-7", query.get("user_app_id"));
		assertEquals("1990", query.get("birth_year"));
		assertEquals("FEMALE", query.get("gender"));

		infos.put(VCUserInfos.VC_USER_APP_ID, "player-8");
		infos.put(VCUserInfos.VC_USER_GENDER, VCUserGender.VC_USER_GENDER_MALE.toString());
		bridaNo.setUserInfos(infos);
		// After 120 seconds another fetch goes out, and it carries the infos set after init.
		Host.passTime(120 * 1000);

		assertTrue(Host.drive(15000, () -> "player-8".equals(server.lastCampaignQuery("demo-game").get("user_app_id"))));
		assertEquals("MALE", server.lastCampaignQuery("demo-game").get("gender"));
	}

	@Test
	public void aNetworkLostAfterTheStartMakesTheConnectivityUnknown() {
		start("demo-game");
		// The network disappears only after start, and connectivity then reads UNKNOWN.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		assertEquals("UNKNOWN", BridaNoManagerBase.getInstance().getConnectivity());
	}

	@Test
	public void anAppLabelWithoutResourceNamesTheAppByItsPackage() {
		// With no label resource, the app name falls back to the package name.
		activity.getApplicationContext().getApplicationInfo().labelRes = 0;
		start("demo-game");

		assertEquals(activity.getPackageName(), BridaNoManagerBase.getInstance().getUserInfos().getAppName());
	}

	@Test
	public void anUnansweredInitGivesUpWithinMinutes() throws Exception {
		start("demo-game");
		// The private request queue is reached by reflection. The filter returns false, so nothing
		// is cancelled, but it visits every queued request and collects the retry policies of the
		// init requests.
		Field queue = NetworkQueue.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		List<RetryPolicy> inits = new ArrayList<RetryPolicy>();
		((RequestQueue) queue.get(NetworkQueue.getInstance(activity))).cancelAll(request -> {
			if (request.getUrl().contains("/v1/init/"))
				inits.add(request.getRetryPolicy());
			return false;
		});

		// Each timeout the request meets in turn, until the policy gives up.
		RetryPolicy policy = inits.get(0);
		long waited = 0;
		try {
			// Each pass adds the current timeout and then retries; the policy throws VolleyError
			// once it gives up, which ends the loop.
			while (true) {
				assertTrue(policy.getCurrentTimeout() > 0);
				waited += policy.getCurrentTimeout();
				policy.retry(new TimeoutError());
			}
		} catch (VolleyError givenUp) {
			// The sum of all the timeouts must stay under ten minutes.
			assertTrue(waited < 10 * 60 * 1000);
		}
	}

	@Test
	public void majThreadRepeatsCampaignFetchAndInitOnTheSettingsDelays() {
		int fetches = hits("/v1/delivery/demo-game/");
		start("demo-game");
		assertTrue(Host.drive(15000, () -> hits("/v1/delivery/demo-game/") >= fetches + 1));
		// The fetch follows the init's answer, so no retry of the init is pending.
		int inits = hits("/v1/init/demo-game");

		// After 120 seconds a second fetch goes out, but the init count stays the same.
		Host.passTime(120 * 1000);
		assertTrue(Host.drive(15000, () -> hits("/v1/delivery/demo-game/") >= fetches + 2));
		assertEquals(inits, hits("/v1/init/demo-game"));

		// After 480 more seconds, 600 in all, the init is sent again.
		Host.passTime(480 * 1000);
		assertTrue(Host.drive(15000, () -> hits("/v1/init/demo-game") > inits));
	}

	@Test
	public void onStopUnregistersTheReceiverAndDropsPendingRequests() {
		// The next banner answer is held for 1000 ms, so it is still pending when onStop runs.
		server.holdNext("/media/ADV1-11.png", 1000);
		int banners = hits("/media/ADV1-11.png");
		start("demo-game");
		assertTrue(Host.idle(15000, () -> hits("/media/ADV1-11.png") >= banners + 1));
		int updates = recorder.count("bridaNoCampaignsUpdate");

		bridaNo.onStop();
		// Once the movie is cached and the held banner has been answered, onStop has raised no
		// update and saved no banner file.
		assertTrue(Host.drive(15000, () -> cached("ADV1-11-720p.mp4") && server.answered("/media/ADV1-11.png").size() >= banners + 1));

		assertEquals(updates, recorder.count("bridaNoCampaignsUpdate"));
		assertFalse(new File(activity.getDir("banners", 0), "ADV1-11.png").exists());
	}

	@Test
	public void newerSdkStartsTheWarning() {
		start("outdated-sdk-game");

		// Starts the outdated game and waits for the SDK's warning about an older version to
		// appear in the log.
		assertTrue(Host.drive(15000, () -> ShadowLog.getLogsForTag("com.bridano.sdkandroid").stream()
				.anyMatch(log -> log.msg.contains("older version of BridaNo's SDK"))));
	}

	@Test
	public void campaignsMissingAFieldAreDroppedAndABadChecksumLeavesNoVideo() {
		// The movie with the bad checksum is held 500 ms, and the test waits until it has been
		// requested; it still leaves no cached file.
		server.holdNext("/media/ADV6-41.mp4", 500);
		int downloads = hits("/media/ADV6-41.mp4");
		start("broken-game");

		assertTrue(Host.drive(15000, () -> cached("ADV7-42-720p.mp4") && hits("/media/ADV6-41.mp4") >= downloads + 1));
		assertTrue(bridaNo.videoIsAvailableForPlacement("menu"));
		// The campaign missing a video id is dropped, so its placement has nothing to play.
		assertFalse(bridaNo.videoIsAvailableForPlacement("no-video-id"));
		assertFalse(bridaNo.videoIsAvailableForPlacement("bad-checksum"));
		assertFalse(cached("ADV6-41-720p.mp4"));
	}

	@Test
	public void aCampaignAnswerOtherThan200LeavesTheSdkInactive() {
		bridaNo.setVerboseTag(true);
		start("closed-game");

		// Waits for the log line about processing the video list, then checks that nothing is
		// available and no media was requested.
		assertTrue(Host.drive(15000, () -> ShadowLog.getLogsForTag("com.bridano.sdkandroid").stream()
				.anyMatch(log -> log.msg.contains("Processing the list of available videos"))));
		assertFalse(bridaNo.videoIsAvailableForPlacement("menu"));
		assertEquals(0, hits("/media/ADV8-51"));
	}

	@Test
	public void anUnknownGameIsInactive() {
		start("unknown-game");
		// The settings object is kept so the test can wait until the init answer replaces it,
		// compared by identity.
		SettingsApp asked = BridaNoManagerBase.getInstance().getSetting();

		// The init answer's settings replace the ones the request went out with.
		assertTrue(Host.drive(15000, () -> BridaNoManagerBase.getInstance().getSetting() != asked));
		assertEquals(0, hits("/v1/delivery/unknown-game/"));
		assertFalse(bridaNo.videoIsAvailableForPlacement("menu"));
	}
}
