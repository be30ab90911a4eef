package com.bridano.sdkandroid.core;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the SDK. A new one holds the defaults; the init answer fills one through Gson, whose
 * field names are the JSON keys.
 */
public class SettingsApp implements Serializable {

	/**
	 * Replaces ConfigurationSDK.INIT_LINK when set, e.g. to reach an ad server on this machine.
	 */
	public static final String INIT_LINK_PROPERTY = "bridano.initLink";

	private static final String GAME_CODE = "[GAME_CODE]";

	/**
	 * Stays false until an init answer sets it.
	 */
	private boolean active = false;
	private String initLink;
	private String getCampaignLink;
	private String startView;
	private String completeView;
	/** Seconds between two campaign fetches. */
	private int getCampaignDelay = 300;
	/** Seconds between two init requests. */
	private int initTTL = 3600;
	private int maxCampaign = 5;
	private String analyticsErrorLogCode;
	private String analyticsInfoLogCode;
	private String analyticsRequestLogCode;
	private String androidLatestVersionSDK;
	/** Minutes between two outdated-SDK warnings. */
	private int androidLatestVersionSDKDelay = 60;
	/** Cached movies the server asks to delete. */
	private Video[] moviesToDelete;

	private String tmpAdvertisingId;
	/** Values put into tracker URLs, keyed by their placeholder. */
	private HashMap<String, String> dictionnary = new HashMap<String, String>();

	public SettingsApp() {
		String gameCode = Parameters.getInstance().getGameId();
		// Read at construction. Example: with game id "demo-game", every [GAME_CODE] becomes
		// "demo-game".
		initLink = System.getProperty(INIT_LINK_PROPERTY, ConfigurationSDK.INIT_LINK).replace(GAME_CODE, String.valueOf(gameCode));
		// The property does not change the campaign link.
		getCampaignLink = ConfigurationSDK.GET_CAMPAING_LINK.replace(GAME_CODE, String.valueOf(gameCode));
		startView = ConfigurationSDK.START_VIEW;
		completeView = ConfigurationSDK.COMPLETE_VIEW;
	}

	public boolean isActive() {
		return active;
	}

	public String getInitLink() {
		return initLink;
	}

	public String getGetCampaingLink() {
		return getCampaignLink;
	}

	public String getStartView() {
		return startView;
	}

	public String getCompleteView() {
		return completeView;
	}

	public int getGetCampaignDelay() {
		return getCampaignDelay;
	}

	public int getInitTTL() {
		return initTTL;
	}

	public int getMaxCampaign() {
		return maxCampaign;
	}

	public String getAnalyticsErrorLogCode() {
		return analyticsErrorLogCode;
	}

	public String getAnalyticsInfoLogCode() {
		return analyticsInfoLogCode;
	}

	public String getAnalyticsRequestLogCode() {
		return analyticsRequestLogCode;
	}

	public int getAndroidLatestVersionSDKDelay() {
		return androidLatestVersionSDKDelay;
	}

	/**
	 * The advertising id arrives after init, from another thread; the dictionary follows it.
	 */
	public void setTmpAdvertisingId(String advertisingId) {
		tmpAdvertisingId = advertisingId;
		// Rebuilds all four dictionary values, not only the advertising id.
		updateDictionnary();
	}

	/**
	 * Compares the latest Android SDK version named by the server with this SDK's, number by
	 * number ("1.10.0" is newer than "1.9.2"). An older SDK starts the periodic warning.
	 * @return false when a newer SDK exists
	 */
	public boolean isAndroidLatestVersionSDK() {
		if (androidLatestVersionSDK == null)
			return true;

		// Splits on literal dots. A part that is not a number throws NumberFormatException.
		String[] latest = androidLatestVersionSDK.split("\\.");
		String[] current = Parameters.getInstance().getSdkVersion().split("\\.");

		// Missing parts count as 0. Example: latest "1.2" against "1.1.6" differs at the second
		// number, 2 > 1, so a newer SDK exists.
		for (int i = 0; i < Math.max(latest.length, current.length); i++) {
			int l = i < latest.length ? Integer.parseInt(latest[i].trim()) : 0;
			int c = i < current.length ? Integer.parseInt(current[i].trim()) : 0;
			if (l != c) {
				if (l > c) {
					// Every call that finds a newer version builds a new LogControl.
					new LogControl(this);
					return false;
				}
				// The first differing number decides. A newer current SDK returns true.
				return true;
			}
		}
		return true;
	}

	/**
	 * Removes from internal storage the cached movies of each video the init answer lists, whatever
	 * their quality.
	 */
	public void deleteVideos() {
		if (moviesToDelete == null || BridaNoManagerBase.getInstance() == null)
			return;

		File[] files = BridaNoManagerBase.getInstance().getActivity().getFilesDir().listFiles();
		if (files == null)
			return;

		for (Video video : moviesToDelete) {
			// The trailing dash matters. "ADV1-11-" matches "ADV1-11-720p.mp4" and
			// "ADV1-11-480p.mp4", but not "ADV1-110-480p.mp4".
			String prefix = video.getAdvertCode() + "-" + video.getVideoId() + "-";
			for (File file : files) {
				if (file.getName().startsWith(prefix)) {
					ManageFile.removeMovie(BridaNoManagerBase.getInstance().getActivity(), file.getName());
				}
			}
		}
	}

	/**
	 * Fills the values of the game and the device that tracker URLs may carry.
	 */
	public void updateDictionnary() {
		dictionnary.put(GAME_CODE, Parameters.getInstance().getGameId());
		dictionnary.put("[SDK_VERSION]", Parameters.getInstance().getSdkVersion());
		dictionnary.put("[OS]", "android");
		// Null until the advertising id arrives. replaceParameters skips null values, so
		// [ADVERTISING_ID] stays in the URL.
		dictionnary.put("[ADVERTISING_ID]", tmpAdvertisingId);
	}

	/**
	 * Puts the dictionary's values and the campaign's own (view, campaign and placement codes) in
	 * place of their placeholders. A placeholder without a value is left as it is.
	 * @return the new URLs, or null for null URLs
	 */
	public String[] replaceParameters(String[] urls, Campaign campaign) {
		if (urls == null)
			return null;

		// A copy, so the campaign's values never enter the shared dictionary.
		Map<String, String> values = new HashMap<String, String>(dictionnary);
		values.put("[VIEW_CODE]", campaign.getViewCode());
		values.put("[CAMPAIGN_CODE]", campaign.getCampaignCode());
		values.put("[PLACEMENT_CODE]", campaign.getPlacementCode());

		String[] replaced = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			replaced[i] = urls[i];
			// HashMap order is unspecified, so a value that itself contains a placeholder may or
			// may not be replaced.
			for (Map.Entry<String, String> entry : values.entrySet()) {
				// A null URL stays null in the result.
				if (replaced[i] != null && entry.getValue() != null)
					replaced[i] = replaced[i].replace(entry.getKey(), entry.getValue());
			}
		}
		return replaced;
	}

	@Override
	public String toString() {
		// Gson writes every field, including the dictionary and the advertising id.
		return new Gson().toJson(this);
	}
}
