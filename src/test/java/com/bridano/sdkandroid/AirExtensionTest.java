/*
 * Drives the AIR extension the way ActionScript would. Before each test, BridaNoLib creates a
 * context on a Robolectric activity, functions are called by name with FREObject arguments, and
 * every status event is recorded as its code, a space and its level. The tests cover a whole
 * online session against the stub ad server, the empty SupportV4 context, gender mapping in the
 * user dictionary, the JSON that both view events carry for each status code, and an argument of
 * the wrong type.
 */
package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.bridano.example.Host;
import com.bridano.extensions.android.SupportV4;
import com.bridano.extensions.android.SupportV4Context;
import com.bridano.sdkandroid.ane.BridaNoLib;
import com.bridano.sdkandroid.ane.events.EventsManager;
import com.bridano.sdkandroid.core.BridaNoBase.VCData;
import com.bridano.sdkandroid.core.BridaNoBase.VCStatusCode;
import com.bridano.sdkandroid.core.BridaNoManagerBase;
import com.bridano.sdkandroid.core.Parameters;
import com.bridano.sdkandroid.core.UserInfos.GENDER_TYPE;
import com.bridano.sdkandroid.ane.BridaNoContext;
import com.bridano.stubs.adserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AirExtensionTest {

	/**
	 * A copy-on-write list, so the test can stream over the events while new ones are appended.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private Activity activity;
	private FREContext context;
	private Map<String, FREFunction> functions;

	@Before
	public void createContext() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREExtension extension = new BridaNoLib();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		// Each event is stored as "code level", the form that the later assertions such as
		// "bridanoViewWillAppear {}" match.
		context.setStatusListener((ctx, code, level) -> events.add(code + " " + level));
		functions = context.getFunctions();
	}

	private FREObject call(String function, FREObject argument) {
		// A null argument makes a call with no arguments; otherwise the function gets a
		// one-element array.
		return functions.get(function).call(context, argument == null ? new FREObject[0] : new FREObject[] { argument });
	}

	private FREObject text(String value) throws Exception {
		return FREObject.newObject(value);
	}

	@Test
	public void functionsReachTheSdkAndEventsComeBack() throws Exception {
		// The server is stopped in the finally block, so a failed assertion does not leave it
		// running.
		AdServer server = Host.startAdServer();
		try {
			call("setLoggingEnabled", FREObject.newObject(true));
			assertTrue(Parameters.getInstance().isVerboseTag());
			call("updateUserDictionary", text("{\"userGameId\":\"u-42\",\"birthYear\":1990,\"gender\":\"FEMALE\"}"));
			call("startWithGameId", text("demo-game"));
			call("onStart", null);
			// Waits up to 15 seconds for the first campaign's banner, then for its movie, to be
			// cached before asking about placements.
			assertTrue(Host.idle(15000, () -> new File(activity.getDir("banners", 0), "ADV1-11.png").exists()));
			assertTrue(Host.drive(15000, () -> new File(activity.getFilesDir(), "ADV1-11-720p.mp4").exists()));

			assertTrue(call("videoIsAvailableForPlacement", text("menu")).getAsBool());
			assertFalse(call("videoIsAvailableForPlacement", text("nowhere")).getAsBool());
			// The userGameId from the dictionary reaches the campaign query as user_app_id.
			assertEquals("u-42", server.lastCampaignQuery("demo-game").get("user_app_id"));

			call("playAdFromViewController", text("menu"));
			assertTrue(Host.drive(15000, () -> Host.viewStarted(activity)));
			// The started movie gets a Robolectric MediaInfo of 2000 ms duration and 50 ms
			// preparation delay, and 2500 ms then passes, which is beyond its end.
			Host.showStartedMovie(activity, new MediaInfo(2000, 50));
			Host.passTime(2500);
			assertTrue(Host.idle(15000, () -> events.stream().anyMatch(e -> e.startsWith("bridanoDidValidateView"))));

			// After the view the menu's other movie is fetched: onStop keeps its result from ActionScript.
			assertTrue(Host.idle(15000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
			// The update count is taken just after onStop and compared once the second movie is on
			// disk; an equal count means that download raised no update event.
			call("onStop", null);
			long updates = events.stream().filter(e -> e.startsWith("bridanoCampaignsUpdate")).count();
			assertTrue(Host.drive(15000, () -> new File(activity.getFilesDir(), "ADV2-12-720p.mp4").exists()));
			assertEquals(updates, events.stream().filter(e -> e.startsWith("bridanoCampaignsUpdate")).count());
			call("setLoggingEnabled", FREObject.newObject(false));
			assertFalse(Parameters.getInstance().isVerboseTag());

			assertTrue(events.contains("bridanoCampaignsUpdate {}"));
			assertTrue(events.contains("bridanoViewWillAppear {}"));
			// Both view events carry the status text, its numeric code and the reward as JSON.
			assertTrue(events.contains("bridanoViewDidDisappearWithInformation {\"status\":\"SUCCESS\",\"statusCode\":1,\"reward\":50}"));
			assertTrue(events.contains("bridanoDidValidateView {\"status\":\"SUCCESS\",\"statusCode\":1,\"reward\":50}"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void supportV4GivesItsContext() {
		FREContext supportContext = new SupportV4().createContext("");

		assertTrue(supportContext instanceof SupportV4Context);
		// The SupportV4 context exposes no functions.
		assertTrue(supportContext.getFunctions().isEmpty());
	}

	@Test
	public void updateUserDictionaryMapsTheGender() throws Exception {
		// The offline game id lets the dictionary calls run without a server.
		call("startWithGameId", text("*-VCOfflineMode-*"));

		call("updateUserDictionary", text("{\"gender\":\"MALE\"}"));
		assertEquals(GENDER_TYPE.MALE, BridaNoManagerBase.getInstance().getUserInfos().getGender());
		call("updateUserDictionary", text("{\"gender\":\"FEMALE\",\"birthYear\":1990}"));
		assertEquals(GENDER_TYPE.FEMALE, BridaNoManagerBase.getInstance().getUserInfos().getGender());
		// The birthYear given as a JSON number is read back as the string "1990".
		assertEquals("1990", BridaNoManagerBase.getInstance().getUserInfos().getBirthYear());
		call("updateUserDictionary", text("{\"gender\":\"female\"}"));
		// Lower-case "female" maps to UNDEFINED, so gender names match case-sensitively.
		assertEquals(GENDER_TYPE.UNDEFINED, BridaNoManagerBase.getInstance().getUserInfos().getGender());
	}

	@Test
	public void bothViewEventsMapTheStatusCodes() {
		// Built on the test's context, so its events reach the same recording listener.
		EventsManager eventsManager = new EventsManager((BridaNoContext) context);
		// Each row holds a status code name and the JSON it should produce: SUCCESS is 1, ERROR is
		// 2 and CANCEL is 3.
		String[][] cases = { { "VC_STATUS_CODE_SUCCESS", "\"SUCCESS\",\"statusCode\":1" },
				{ "VC_STATUS_CODE_CANCEL", "\"CANCEL\",\"statusCode\":3" },
				{ "VC_STATUS_CODE_ERROR", "\"ERROR\",\"statusCode\":2" } };

		for (String[] c : cases) {
			HashMap<VCData, String> data = new HashMap<VCData, String>();
			data.put(VCData.VC_DATA_STATUS_CODE, VCStatusCode.valueOf(c[0]).toString());
			data.put(VCData.VC_DATA_REWARD, "7");
			eventsManager.bridaNoViewDidDisappearWithViewInformation(data);
			eventsManager.bridaNoDidValidateView(data);
			String json = "{\"status\":" + c[1] + ",\"reward\":7}";
			// Events are removed from the end, validation first because it was added last, so each
			// case leaves the list as it found it.
			assertEquals("bridanoDidValidateView " + json, events.remove(events.size() - 1));
			assertEquals("bridanoViewDidDisappearWithInformation " + json, events.remove(events.size() - 1));
		}

		// A complete answer that could not be read carries no reward.
		HashMap<VCData, String> failed = new HashMap<VCData, String>();
		// With no reward key in the data, both events drop the reward field.
		failed.put(VCData.VC_DATA_STATUS_CODE, VCStatusCode.VC_STATUS_CODE_ERROR.toString());
		eventsManager.bridaNoViewDidDisappearWithViewInformation(failed);
		eventsManager.bridaNoDidValidateView(failed);
		assertEquals("bridanoDidValidateView {\"status\":\"ERROR\",\"statusCode\":2}", events.remove(events.size() - 1));
		assertEquals("bridanoViewDidDisappearWithInformation {\"status\":\"ERROR\",\"statusCode\":2}", events.remove(events.size() - 1));
	}

	@Test
	public void aWrongTypedArgumentIsReadAsEmpty() throws Exception {
		call("startWithGameId", text("*-VCOfflineMode-*"));

		// A boolean where a placement string is expected is read as an empty placement and answers
		// false, while a real local placement answers true.
		assertFalse(call("videoIsAvailableForPlacement", FREObject.newObject(true)).getAsBool());
		assertTrue(call("videoIsAvailableForPlacement", text("local-menu")).getAsBool());
	}
}
