package com.bridano.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridano.example.Host;
import com.chartboost.sdk.Chartboost;
import com.sponsorpay.mediation.chartboost.ChartboostMediationAdapter;
import com.sponsorpay.mediation.chartboost.mbe.ChartboostVideoMediationAdapter;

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
		Chartboost.showRewardedVideo(LOCATION);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void aCachedVideoIsValidatedShownAndReported() {
		ChartboostVideoMediationAdapter adapter = new ChartboostVideoMediationAdapter(new ChartboostMediationAdapter(true));
		Host.passTime(Chartboost.LOAD_MS);

		adapter.videosAvailable(activity);
		adapter.startVideo(activity);
		adapter.fyberNotifyVideoStarted();
		adapter.fyberSetVideoPlayed();
		adapter.fyberNotifyCloseEngagement();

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

		adapter.startVideo(activity);
		adapter.videosAvailable(activity);

		assertEquals(Arrays.asList("error", "validation SPTPNValidationNoVideoAvailable"), adapter.getEvents());
	}
}
