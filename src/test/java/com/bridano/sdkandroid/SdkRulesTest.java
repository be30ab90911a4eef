/*
 * Checks SDK rules that need no server. These are init's argument checks, the tracker URL
 * placeholders SettingsApp fills from the game and a campaign, and how SDKUser tells a first
 * launch and an SDK version change.
 */
package com.bridano.sdkandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.Parameters;
import com.bridano.sdkandroid.core.SDKUser;
import com.bridano.sdkandroid.core.SettingsApp;
import com.bridano.sdkandroid.extensions.BridaNo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void initRefusesBadArguments() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BridaNo bridaNo = BridaNo.getInstance();

		// A null activity, an empty game id and a null callback are each refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> bridaNo.init(null, "demo-game"));
		assertThrows(IllegalArgumentException.class, () -> bridaNo.init(activity, ""));
		assertThrows(IllegalArgumentException.class, () -> bridaNo.init(activity, "demo-game", null));
	}

	@Test
	public void replaceParametersPutsTheGameAndCampaignValuesInTrackerUrls() {
		Parameters.getInstance().setGameId("demo-game");
		SettingsApp settings = new SettingsApp();
		settings.updateDictionnary();
		// The URLs below show that "menu" from these arguments is used as the placement code and
		// "CMP-1" as the campaign code.
		Campaign campaign = new Campaign("ADV1", "menu", null, null, null, 2, null, "720p", "CMP-1", "11");
		campaign.setViewCode("VIEW-3");

		String[] urls = settings.replaceParameters(new String[] {
				"http://t/a?g=[GAME_CODE]&v=[VIEW_CODE]&c=[CAMPAIGN_CODE]&p=[PLACEMENT_CODE]&s=[SDK_VERSION]&o=[OS]",
				"http://t/b?id=[ADVERTISING_ID]" }, campaign);

		// Each known placeholder is replaced, SDK_VERSION giving 1.1.6 and OS android;
		// [ADVERTISING_ID] is left as it is while no advertising id has been set.
		assertArrayEquals(new String[] { "http://t/a?g=demo-game&v=VIEW-3&c=CMP-1&p=menu&s=1.1.6&o=android",
				"http://t/b?id=[ADVERTISING_ID]" }, urls);
		// A null array gives null, not an empty array.
		assertNull(settings.replaceParameters(null, campaign));

		// Once an id is set, the same placeholder is replaced.
		settings.setTmpAdvertisingId("ad-42");
		assertArrayEquals(new String[] { "http://t/b?id=ad-42" }, settings.replaceParameters(new String[] { "http://t/b?id=[ADVERTISING_ID]" }, campaign));
	}

	@Test
	public void sdkUserTellsAFirstLaunchAndAVersionChange() {
		Context context = RuntimeEnvironment.getApplication();
		SDKUser user = SDKUser.getInstance(context);

		// A fresh Robolectric application has no launch recorded yet.
		assertFalse(user.isAlreadyLaunched());
		user.firstLaunch("1.1.6");
		assertTrue(user.isAlreadyLaunched());
		// setSdkVersion returns whether the stored version changed: the same 1.1.6 gives false,
		// and 1.2.0 gives true.
		assertFalse(user.setSdkVersion("1.1.6"));
		assertTrue(user.setSdkVersion("1.2.0"));
		// A second getInstance on the same context finds 1.2.0 already stored, so setting it again
		// is no change.
		assertFalse(SDKUser.getInstance(context).setSdkVersion("1.2.0"));
	}
}
