/*
 * Runs the SDK end to end as one Robolectric test: a single activity is built, then the online
 * flow, local mode, the AIR extensions and the mediation adapter run in that order against one ad
 * server. The server is stopped in a finally block, whichever flow fails. Each flow drives the SDK
 * through its public calls, then pumps started services, the main looper and its clock through
 * Host until a condition holds, and prints what the SDK, the server and the callbacks report. The
 * flows share the activity and so its files and banner directories.
 */
package com.bridano.example;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserGender;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserInfos;
import com.bridano.sdkandroid.extensions.BridaNo;
import com.bridano.stubs.adserver.AdServer;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.sponsorpay.mediation.chartboost.ChartboostMediationAdapter;
import com.sponsorpay.mediation.chartboost.mbe.ChartboostVideoMediationAdapter;
import com.sponsorpay.mediation.chartboost.mbe.IFyberChartboostMBE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The example: an Android app (under Robolectric) using the SDK online against the stand-in ad
 * server and in local mode, AIR calling the native extensions, and the mediation SDK calling the
 * Chartboost adapter. It prints what comes back.
 * Run with: mvn -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

	/**
	 * Duration in milliseconds given to the media player for each movie; each flow then passes
	 * MOVIE_MS + 500, i.e. 2500 ms, of looper time so playback can reach its end.
	 */
	private static final int MOVIE_MS = 2000;

	@Test
	public void run() throws Exception {
		// Starting the server also sets the system property the SDK reads for its init link, so it
		// must come before any init.
		AdServer server = Host.startAdServer();
		try {
			// setup() takes the activity through create, start and resume before any flow uses it.
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			online(activity, server);
			local(activity);
			air(activity, server);
			mediation(activity);
		} finally {
			server.stop();
		}
	}

	private static void online(Activity activity, AdServer server) {
		System.out.println("== Online start, game demo-game, on " + server.initLink());
		// BridaNo is a singleton, so the later flows reuse this instance and init it again with
		// another game id.
		BridaNo bridaNo = BridaNo.getInstance();
		Recorder recorder = new Recorder(true);
		Map<VCUserInfos, String> infos = new HashMap<VCUserInfos, String>();
		infos.put(VCUserInfos.VC_USER_APP_ID, "player-7");
		infos.put(VCUserInfos.VC_USER_BIRTH_YEAR, "1990");
		infos.put(VCUserInfos.VC_USER_GENDER, VCUserGender.VC_USER_GENDER_FEMALE.toString());
		// Set before init; the campaign query the server recorded, printed below, shows whether
		// these infos were sent.
		bridaNo.setUserInfos(infos);
		bridaNo.setVerboseTag(true);
		bridaNo.init(activity, "demo-game", recorder);
		bridaNo.onStart();

		// As on a device, the banner is saved before the movies' longer downloads end.
		Host.idle(15000, () -> new File(activity.getDir("banners", 0), "ADV1-11.png").exists());
		// Only now are the started download services run, each synchronously on this thread;
		// cached is false if 15 s of real time pass before both movie files exist.
		boolean cached = Host.drive(15000, () -> new File(activity.getFilesDir(), "ADV1-11-720p.mp4").exists()
				&& new File(activity.getFilesDir(), "ADV3-21-480p.mp4").exists());
		System.out.println("  movies cached: " + cached + ", user infos sent: " + server.lastCampaignQuery("demo-game"));
		for (String placement : new String[] { "menu", "level-end", "shop" })
			System.out.println("  videoIsAvailableForPlacement(" + placement + ") = " + bridaNo.videoIsAvailableForPlacement(placement));

		System.out.println("== Play the ad of the placement menu");
		bridaNo.playAdForPlacement(activity, "menu", -1);
		// The next step needs the started intent's campaign to carry a view code, so the looper is
		// pumped until the view start answer has arrived.
		Host.drive(15000, () -> Host.viewStarted(activity));
		// showStartedMovie consumes the started intent, registers the movie's duration with the
		// media player, then builds the MovieActivity.
		Host.showStartedMovie(activity, new MediaInfo(MOVIE_MS, 50));
		Host.passTime(MOVIE_MS + 500);
		// Ends only when both the app callback has seen a validation and the server has counted
		// the ADV1 completion tracker.
		Host.drive(15000, () -> recorder.count("bridaNoDidValidateView") > 0 && server.hits("/track/ADV1/AdVideoComplete").size() > 0);
		System.out.println("  trackers the server counted: " + server.hits("/track/ADV1/").size());
		bridaNo.onStop();
	}

	private static void local(Activity activity) {
		System.out.println("== Local mode, game *-VCOfflineMode-*, no server");
		BridaNo bridaNo = BridaNo.getInstance();
		Recorder recorder = new Recorder(true);
		bridaNo.init(activity, "*-VCOfflineMode-*", recorder);
		for (String placement : new String[] { "local-menu", "local-bonus", "menu" })
			System.out.println("  videoIsAvailableForPlacement(" + placement + ") = " + bridaNo.videoIsAvailableForPlacement(placement));
		// Unlike the online flow, nothing waits for a view start answer here; if no MovieActivity
		// was started, showStartedMovie returns null and nothing plays.
		bridaNo.playAdForPlacement(activity, "local-bonus", -1);
		Host.showStartedMovie(activity, new MediaInfo(MOVIE_MS, 50));
		Host.passTime(MOVIE_MS + 500);
	}

	private static void air(Activity activity, AdServer server) throws Exception {
		System.out.println("== AIR: BridaNoLib on demo-game");
		// Created reflectively through its no-argument constructor; a missing class makes
		// ClassNotFoundException leave run, and the finally block still stops the server.
		FREExtension extension = (FREExtension) Class.forName("com.bridano.sdkandroid.ane.BridaNoLib").getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		// A one-element array, because the listener lambda may only capture effectively final
		// locals yet must increment the count.
		final int[] validations = { 0 };
		context.setStatusListener((ctx, code, level) -> {
			System.out.println("  status event: " + code + " " + level);
			// Only this exact status code is counted; every other code is just printed.
			if (code.equals("bridanoDidValidateView"))
				validations[0]++;
		});
		Map<String, FREFunction> functions = context.getFunctions();

		call(context, functions, "setLoggingEnabled", FREObject.newObject(true));
		call(context, functions, "updateUserDictionary", FREObject.newObject("{\"userGameId\":\"u-42\",\"birthYear\":1990,\"gender\":\"FEMALE\"}"));
		call(context, functions, "startWithGameId", FREObject.newObject("demo-game"));
		call(context, functions, "onStart", null);
		// Waits on the Java singleton itself, so the extension's answer for menu is printed only
		// once the SDK has a video there.
		Host.drive(15000, () -> BridaNo.getInstance().videoIsAvailableForPlacement("menu"));
		call(context, functions, "videoIsAvailableForPlacement", FREObject.newObject("menu"));
		call(context, functions, "videoIsAvailableForPlacement", FREObject.newObject("nowhere"));

		call(context, functions, "playAdFromViewController", FREObject.newObject("menu"));
		Host.drive(15000, () -> Host.viewStarted(activity));
		Host.showStartedMovie(activity, new MediaInfo(MOVIE_MS, 50));
		Host.passTime(MOVIE_MS + 500);
		Host.drive(15000, () -> validations[0] > 0);
		call(context, functions, "onStop", null);

		FREExtension supportV4 = (FREExtension) Class.forName("com.bridano.extensions.android.SupportV4").getDeclaredConstructor().newInstance();
		System.out.println("== AIR: SupportV4 gives " + supportV4.createContext("").getClass().getSimpleName());
	}

	private static void call(FREContext context, Map<String, FREFunction> functions, String name, FREObject argument) throws Exception {
		// A null argument becomes an empty argument array; a name missing from the map makes get
		// return null and the call throw NullPointerException.
		FREObject result = functions.get(name).call(context, argument == null ? new FREObject[0] : new FREObject[] { argument });
		System.out.println("  " + name + "(" + show(argument) + ") -> " + (result == null ? "nothing" : show(result)));
	}

	/**
	 * Null shows as an empty string; a value that is not a string falls back to its boolean
	 * reading.
	 */
	private static String show(FREObject object) throws Exception {
		if (object == null)
			return "";
		try {
			return object.getAsString();
		} catch (FRETypeMismatchException e) {
			return String.valueOf(object.getAsBool());
		}
	}

	private static void mediation(Activity activity) {
		System.out.println("== Mediation: Chartboost rewarded video adapter");
		ChartboostVideoMediationAdapter adapter = new ChartboostVideoMediationAdapter(new ChartboostMediationAdapter(true));
		// The delegate must be in place before time passes, so the load callbacks already reach
		// the adapter.
		Chartboost.setDelegate(mediationDelegate(adapter));
		// Passing Chartboost.LOAD_MS of looper time lets the rewarded video load before
		// availability is asked.
		Host.passTime(Chartboost.LOAD_MS);
		adapter.videosAvailable(activity);
		adapter.startVideo(activity);
		System.out.println("  video shown, still cached: " + Chartboost.hasRewardedVideo("fyber_rewarded_video"));
		Host.idle(15000, () -> adapter.getEvents().contains("closed"));
		// A second start after the close event; the engagement events printed next show what it
		// added.
		adapter.startVideo(activity);
		for (String event : adapter.getEvents())
			System.out.println("  engagement event: " + event);
	}

	/**
	 * The mediation SDK's part: Chartboost's callbacks reach the adapter's engagement.
	 */
	public static ChartboostDelegate mediationDelegate(final IFyberChartboostMBE engagement) {
		// Each rewarded-video callback maps to one engagement notification and ignores the
		// location: display to started, complete to played, close to close engagement.
		return new ChartboostDelegate() {
			@Override
			public void didDisplayRewardedVideo(String location) {
				engagement.fyberNotifyVideoStarted();
			}

			@Override
			public void didCompleteRewardedVideo(String location) {
				engagement.fyberSetVideoPlayed();
			}

			@Override
			public void didCloseRewardedVideo(String location) {
				engagement.fyberNotifyCloseEngagement();
			}
		};
	}
}
