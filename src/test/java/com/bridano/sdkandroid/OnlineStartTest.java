package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridano.example.Host;
import com.bridano.example.Recorder;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserGender;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserInfos;
import com.bridano.sdkandroid.extensions.BridaNo;
import com.bridano.stubs.adserver.AdServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineStartTest {

	private static AdServer server;
	private Activity activity;
	private Recorder recorder;
	private BridaNo bridaNo;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Host.startAdServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		recorder = new Recorder(false);
		bridaNo = BridaNo.getInstance();
	}

	@After
	public void tearDown() {
		bridaNo.onStop();
	}

	private void start(String gameId) {
		bridaNo.init(activity, gameId, recorder);
		bridaNo.onStart();
	}

	private boolean cached(String movieName) {
		return new File(activity.getFilesDir(), movieName).exists();
	}

	@Test
	public void initCachesOneVideoAPlacement() throws Exception {
		assertTrue(new File(activity.getFilesDir(), "OLD1-3-720p.mp4").createNewFile());
		start("demo-game");

		assertTrue(Host.drive(15000, () -> cached("ADV1-11-720p.mp4") && cached("ADV3-21-480p.mp4")));
		assertTrue(bridaNo.videoIsAvailableForPlacement("menu"));
		assertTrue(bridaNo.videoIsAvailableForPlacement("level-end"));
		assertFalse(bridaNo.videoIsAvailableForPlacement("shop"));
		assertFalse(bridaNo.videoIsAvailableForPlacement(""));
		assertTrue(recorder.count("bridaNoCampaignsUpdate") > 0);
		assertEquals(0, server.hits("/media/ADV2-12.mp4").size());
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
		int fetches = server.hits("/v1/delivery/demo-game/").size();
		start("demo-game");

		assertTrue(Host.drive(15000, () -> server.hits("/v1/delivery/demo-game/").size() >= fetches + 1));
		Map<String, String> query = server.lastCampaignQuery("demo-game");
		assertEquals("player-7", query.get("user_app_id"));
		assertEquals("1990", query.get("birth_year"));
		assertEquals("FEMALE", query.get("gender"));

		infos.put(VCUserInfos.VC_USER_APP_ID, "player-8");
		infos.put(VCUserInfos.VC_USER_GENDER, VCUserGender.VC_USER_GENDER_MALE.toString());
		bridaNo.setUserInfos(infos);
		Host.passTime(120 * 1000);

		assertTrue(Host.drive(15000, () -> "player-8".equals(server.lastCampaignQuery("demo-game").get("user_app_id"))));
		assertEquals("MALE", server.lastCampaignQuery("demo-game").get("gender"));
	}

	@Test
	public void majThreadRepeatsCampaignFetchAndInitOnTheSettingsDelays() {
		int inits = server.hits("/v1/init/demo-game").size();
		int fetches = server.hits("/v1/delivery/demo-game/").size();
		start("demo-game");
		assertTrue(Host.drive(15000, () -> server.hits("/v1/delivery/demo-game/").size() >= fetches + 1));

		Host.passTime(120 * 1000);
		assertTrue(Host.drive(15000, () -> server.hits("/v1/delivery/demo-game/").size() >= fetches + 2));
		assertEquals(inits + 1, server.hits("/v1/init/demo-game").size());

		Host.passTime(480 * 1000);
		assertTrue(Host.drive(15000, () -> server.hits("/v1/init/demo-game").size() == inits + 2));
	}

	@Test
	public void onStopUnregistersTheReceiverAndDropsPendingRequests() {
		server.holdNext("/media/ADV1-11.png", 1000);
		int banners = server.hits("/media/ADV1-11.png").size();
		start("demo-game");
		assertTrue(Host.idle(15000, () -> server.hits("/media/ADV1-11.png").size() == banners + 1));
		int updates = recorder.count("bridaNoCampaignsUpdate");

		bridaNo.onStop();
		Host.drive(1500, () -> false);

		assertTrue(cached("ADV1-11-720p.mp4"));
		assertEquals(updates, recorder.count("bridaNoCampaignsUpdate"));
		assertFalse(new File(activity.getDir("banners", 0), "ADV1-11.png").exists());
	}

	@Test
	public void newerSdkStartsTheWarning() {
		start("outdated-sdk-game");

		assertTrue(Host.drive(15000, () -> ShadowLog.getLogsForTag("com.bridano.sdkandroid").stream()
				.anyMatch(log -> log.msg.contains("older version of BridaNo's SDK"))));
	}

	@Test
	public void campaignsMissingAFieldAreDroppedAndABadChecksumLeavesNoVideo() {
		server.holdNext("/media/ADV6-41.mp4", 500);
		int downloads = server.hits("/media/ADV6-41.mp4").size();
		start("broken-game");

		assertTrue(Host.drive(15000, () -> cached("ADV7-42-720p.mp4") && server.hits("/media/ADV6-41.mp4").size() == downloads + 1));
		Host.settle();
		assertTrue(bridaNo.videoIsAvailableForPlacement("menu"));
		assertFalse(bridaNo.videoIsAvailableForPlacement("no-video-id"));
		assertFalse(bridaNo.videoIsAvailableForPlacement("bad-checksum"));
		assertFalse(cached("ADV6-41-720p.mp4"));
	}

	@Test
	public void aCampaignAnswerOtherThan200LeavesTheSdkInactive() {
		int fetches = server.hits("/v1/delivery/closed-game/").size();
		start("closed-game");

		assertTrue(Host.drive(15000, () -> server.hits("/v1/delivery/closed-game/").size() == fetches + 1));
		Host.settle();
		assertFalse(bridaNo.videoIsAvailableForPlacement("menu"));
		assertEquals(0, server.hits("/media/ADV8-51").size());
	}

	@Test
	public void anUnknownGameIsInactive() {
		int inits = server.hits("/v1/init/unknown-game").size();
		start("unknown-game");

		assertTrue(Host.drive(15000, () -> server.hits("/v1/init/unknown-game").size() == inits + 1));
		Host.settle();
		assertEquals(0, server.hits("/v1/delivery/unknown-game/").size());
		assertFalse(bridaNo.videoIsAvailableForPlacement("menu"));
	}
}
