package com.bridano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.extensions.MovieActivity;
import com.bridano.stubs.adserver.AdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The Android host's part under Robolectric, for the example and the tests: it runs the services
 * and activities the SDK starts, lets the main looper deliver network answers, and plays movies
 * as a device would.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Starts the stand-in ad server and points the SDK at it.
	 */
	public static AdServer startAdServer() throws IOException {
		AdServer server = AdServer.start();
		// SettingsApp reads this property when it is constructed, so it has to be set before the
		// SDK builds its settings.
		System.setProperty("bridano.initLink", server.initLink());
		return server;
	}

	/**
	 * Runs the started services and the main looper until the condition holds or the real time
	 * runs out.
	 * @return whether the condition holds
	 */
	public static boolean drive(long timeoutMs, BooleanSupplier until) {
		return loop(timeoutMs, true, until);
	}

	/**
	 * Runs the main looper alone (started services wait) until the condition holds or the real
	 * time runs out.
	 */
	public static boolean idle(long timeoutMs, BooleanSupplier until) {
		return loop(timeoutMs, false, until);
	}

	/**
	 * Whether the view start answer has reached the campaign of the MovieActivity the SDK started
	 * (it carries its view code).
	 */
	public static boolean viewStarted(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		return intent != null && ((Campaign) intent.getSerializableExtra("campaign")).getViewCode() != null;
	}

	private static boolean loop(long timeoutMs, boolean services, BooleanSupplier until) {
		// The timeout counts wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Services run before the looper idles, so their broadcasts are delivered in the same
			// round.
			if (services)
				runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after every round, so at least one round runs even with a
			// zero timeout.
			if (until.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// A real pause gives Volley's network threads time to answer.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and gives up.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * Lets the main looper's clock pass, as the SDK's timers wait.
	 */
	public static void passTime(long millis) {
		// Advances the looper's clock and runs the tasks that come due, without waiting real time.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs each started IntentService's work for its intent, on this thread, from create to
	 * destroy.
	 */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent;
		// Each intent taken is consumed. Services started during the work are run in the same
		// call.
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			try {
				Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends IntentService> service = Robolectric.buildService(type, intent).create();
				// onHandleIntent is protected. It is invoked reflectively on this thread, not on
				// the service's worker thread.
				Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				work.setAccessible(true);
				work.invoke(service.get(), intent);
				service.destroy();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Shows the MovieActivity the SDK started, or returns null when it started none. The movie is
	 * described to the media player first, as the device's decoder would.
	 */
	public static ActivityController<MovieActivity> showStartedMovie(Activity from, ShadowMediaPlayer.MediaInfo movieInfo) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The next started activity is consumed even when it is not a MovieActivity.
		if (intent == null || !MovieActivity.class.getName().equals(intent.getComponent().getClassName()))
			return null;
		Campaign campaign = (Campaign) intent.getSerializableExtra("campaign");
		File movie = new File(RuntimeEnvironment.getApplication().getFilesDir(), campaign.getMovieName());
		// The media info has to be registered for the movie's path before setup, or the shadow
		// player has no description of the source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getAbsolutePath()), movieInfo);
		return Robolectric.buildActivity(MovieActivity.class, intent).setup();
	}
}
