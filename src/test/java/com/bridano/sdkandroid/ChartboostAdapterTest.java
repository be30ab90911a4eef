/*
 * Checks the Chartboost video mediation adapter. The ChartboostMediationAdapter's flag decides
 * whether building the video adapter caches a rewarded video at LOCATION, and ExampleApp's
 * delegate routes Chartboost callbacks to the adapter's IFyberChartboostMBE methods. The adapter
 * records each engagement event in order in getEvents, which the assertions compare.
 */
package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bridano.example.ExampleApp;
import com.bridano.example.Host;
import com.chartboost.sdk.Chartboost;
import com.sponsorpay.mediation.chartboost.ChartboostMediationAdapter;
import com.sponsorpay.mediation.chartboost.mbe.ChartboostVideoMediationAdapter;
import com.sponsorpay.mediation.chartboost.mbe.IFyberChartboostMBE;
import com.sponsorpay.publisher.mbe.mediation.SPTPNVideoValidationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChartboostAdapterTest {

	private static final String LOCATION = "fyber_rewarded_video";
	private Activity activity;

	@Before
	public void noVideoLeft() {
		// Clears the delegate and shows the location, so no cached video from an earlier test
		// remains when a test starts.
		Chartboost.setDelegate(null);
		Chartboost.showRewardedVideo(LOCATION);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void aCachedVideoIsValidatedShownAndReported() {
		ChartboostVideoMediationAdapter adapter = new ChartboostVideoMediationAdapter(new ChartboostMediationAdapter(true));
		Chartboost.setDelegate(ExampleApp.mediationDelegate(adapter));
		// Passes the load time so the caching started by the constructor completes.
		Host.passTime(Chartboost.LOAD_MS);

		adapter.videosAvailable(activity);
		adapter.startVideo(activity);
		// Runs the callbacks posted to the main looper, which produce the recorded events.
		shadowOf(Looper.getMainLooper()).idle();

		// Showing the video consumes the cached one.
		assertFalse(Chartboost.hasRewardedVideo(LOCATION));
		assertEquals(Arrays.asList("validation SPTPNValidationSuccess", "started", "played", "closed"), adapter.getEvents());
	}

	@Test
	public void theConstructorCachesOnlyWhenTheAdapterAsks() {
		new ChartboostVideoMediationAdapter(new ChartboostMediationAdapter(false));
		Host.passTime(Chartboost.LOAD_MS);
		assertFalse(Chartboost.hasRewardedVideo(LOCATION));

		new ChartboostVideoMediationAdapter(new ChartboostMediationAdapter(true));
		Host.passTime(Chartboost.LOAD_MS);
		assertTrue(Chartboost.hasRewardedVideo(LOCATION));
	}

	@Test
	public void withoutACachedVideoValidationFailsAndStartIsAnError() {
		ChartboostVideoMediationAdapter adapter = new ChartboostVideoMediationAdapter(new ChartboostMediationAdapter(false));
		Chartboost.setDelegate(ExampleApp.mediationDelegate(adapter));

		// Starting before asking for availability gives an error first, and availability then
		// reports that no video is available.
		adapter.startVideo(activity);
		shadowOf(Looper.getMainLooper()).idle();
		adapter.videosAvailable(activity);

		assertEquals(Arrays.asList("error", "validation SPTPNValidationNoVideoAvailable"), adapter.getEvents());
	}

	@Test
	public void validationAndErrorPassOnTheirEvents() {
		ChartboostVideoMediationAdapter adapter = new ChartboostVideoMediationAdapter(new ChartboostMediationAdapter(false));
		// Calls go straight through the interface, with no Chartboost callback involved.
		IFyberChartboostMBE engagement = adapter;

		engagement.fyberSendValidationEvent(SPTPNVideoValidationResult.SPTPNValidationSuccess);
		engagement.fyberNotifyVideoError();

		assertEquals(Arrays.asList("validation SPTPNValidationSuccess", "error"), adapter.getEvents());
	}
}
