/*
 * Holds one advertising campaign as a serializable bean: identity codes, video and thumbnail
 * details, reward data, tracking URLs, share and browser options, and player and landing colours
 * and flags. Several fields, such as trackingEvents, shareUrl and customActivities, have no
 * setter. Outside this class they can be filled only by reflection, such as Gson mapping JSON keys
 * to field names, or by Java deserialisation. Download progress is kept in status and the mTry
 * counter, and getMovieName switches to badQualityMovieName once status is SDOWNLOAD. toString
 * writes a subset of the fields back to JSON, using the names in Key.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign implements Serializable {

	private String advertCode;
	private String description1;
	/**
	 * Map of link keys to URLs; it stays null unless filled by deserialisation, and
	 * getSocialLinksForKey returns null for a null map.
	 */
	private Map<String, String> socialLinks = null;
    private int guaranteedDuration;
	private String thumbnail;
	private String banner;
    private int duration;
    private String publicName;
    private String leadText;
    private String leadUrl;
    private String placementCode;
    private String placementType;
    private String rewardName;
    private String rewardAmount;
    private String videoUrl;
    private String videoQuality;
	private String checksum;
    /**
     * Each entry pairs an event name with its URL list; both getTrackerURLFromName overloads scan
     * it in order and return the first match.
     */
    private TrackersModel[] trackingEvents;
	private String videoId;

    private String campaignCode;

    /**
     * Alternative file name that getMovieName returns only while status is SDOWNLOAD; null by
     * default.
     */
    private String badQualityMovieName;

	private String viewCode;
	private String networkCode;

	/**
	 * Int flags here and below are read as booleans: zero is off and any other value is on; share
	 * and browser start at 1 in the constructor.
	 */
	private int presentShareOption;
    private int presentBrowserOption;
    private String shareUrl;
    private String shareString;

    private String browserUrl;

    /**
     * Download and save outcome codes; a new Campaign starts at NDOWNLOAD, and getMovieName treats
     * SDOWNLOAD specially.
     */
    public enum Status {
        NDOWNLOAD,
        DOWNLOAD,
        EDOWNLOAD,
        ECHECKSUM,
        ESAVE,
        EBANNER,
        BSAVE,
        SDOWNLOAD,
        MBQSAVE,
        BADOWNLOAD,
        TSAVE,
    }

    private Status status;
	/**
	 * Attempt counter raised by incrementTry and cleared by resetTry; no limit is applied here.
	 */
	private int mTry;

    private int webviewDisabled;
    private String webviewTitle;

    private ColorArray landingColorBackground;
    private ColorArray playerColorBackground;
    private ColorArray playerColorLabelWatch;
    private ColorArray playerColorLabelContinue;
    private ColorArray landingColorLabelCongrats;
    private ColorArray landingColorLabelDescription;
    private ColorButtonArray playerColorButtonMore;
    private ColorButtonArray playerColorButtonContinue;
    private ColorButtonArray landingColorButtonMore;
    private ColorButtonArray landingColorButtonBack;
    private int landingEnableShareButton;
    private int playerEnableAutoTransition;
    private int landingEnableThumbnailButton;
    private int landingEnableDescriptionButton;

    /**
     * A non-empty array alone is enough to make isDisplayActionOverflowEnabled true.
     */
    private CustomLink[] customActivities;
    private String landingAutoOpenSection;
    private int landingHideCallToAction;
    private int playerHideCallToAction;
    private int playerAutoHideControlsDisabled;
    /**
     * Starts at -1 from the constructor and is returned unchanged by
     * getPlayerAutoHideControlsDelay.
     */
    private int playerAutoHideControlsDelay;

    private String landingHeaderText;
    private String landingActionButtonText;
    private int playerThumbnailDisabled;

    /**
     * Tracker lookup compares these constant names, as returned by toString, with the event
     * strings in trackingEvents. Names ending in XX are templates: the two-argument lookup
     * replaces XX with a two-digit percent.
     */
    public enum TrackersType {
        AdVideoVolumeMute,
        AdVideoVolumeUnmute,
        AdImpression,
        AdVideoPlay,
        AdVideoPause,
        AdVideoStart,
        AdVideoFirstQuartile,
        AdVideoMidpoint,
        AdVideoThirdQuartile,
        AdVideoComplete,
        AdVideoProgressXX,
        AdVideoReplay,
        // guaranteed view player
        AdVideoGuaranteedFirstQuartile,
        AdVideoGuaranteedMidpoint,
        AdVideoGuaranteedThirdQuartile,
        AdVideoGuaranteedComplete,
        AdVideoGuaranteedProgressXX,
        AdVideoGuaranteedValidate,

        AdPlayerClickThruMainRedirect,
        // landing
        AdLandingClickThruMainRedirect,
        AdLandingClickDescriptionButton,
        AdLandingClickThruDescription,
        AdLandingClickThruThumbnail,
        AdLandingClickSocialButton,
        AdLandingClickThruSocialFacebook,
        AdLandingClickThruSocialTwitter,
        AdLandingClickThruSocialGplus,
        AdLandingClickThruSocialYoutube,
        AdLandingClickThruShareButton,
        AdWebViewClickThruActionButton,
        AdWebViewClickThruCustomActivity,
        AdWebViewClickThruShareButton,
        AdWebViewClickThruBrowserButton,
        AdUserBackToGame,
        AdUserCancel,

        AdError

    }

    public enum State {
        OK,
        CANCEL,
        ERROR
    }


    /**
     * Sets the defaults: status NDOWNLOAD, try count 0, share and browser options on (1), every
     * other flag off (0) and the auto-hide delay -1.
     */
    public Campaign() {
		guaranteedDuration = 0;
        status = Status.NDOWNLOAD;
		mTry = 0;
        presentShareOption = 1;
        presentBrowserOption = 1;
        webviewDisabled = 0;
        landingEnableShareButton = 0;
        playerEnableAutoTransition = 0;
        landingEnableThumbnailButton = 0;
        landingEnableDescriptionButton = 0;
        landingHideCallToAction = 0;
        playerHideCallToAction = 0;
        playerAutoHideControlsDisabled = 0;
        playerAutoHideControlsDelay = -1;
        landingHeaderText = null;
        landingActionButtonText = null;
        playerThumbnailDisabled = 0;
        badQualityMovieName = null;
	}

    /**
     * Calls this() first so the defaults are in place before the given values are stored; without
     * it status would stay null and the share and browser options would read as off.
     */
    public Campaign(String advertCode, String placementCode, String leadUrl, String leadText, String publicName, int duration, String videoUrl, String videoQuality, String campaignCode, String videoId) {
        this();
        this.advertCode = advertCode;
        this.placementCode = placementCode;
        this.leadUrl = leadUrl;
        this.leadText = leadText;
        this.publicName = publicName;
        this.duration = duration;
        this.videoUrl = videoUrl;
        this.videoQuality = videoQuality;
        this.campaignCode = campaignCode;
		this.videoId = videoId;
    }

    public String getAdvertCode() {
		return advertCode;
	}

	public void setAdvertCode(String mAdvertCode) {
		advertCode = mAdvertCode;
	}

	public String getDescription() {
		return description1;
	}

	public void setDescription(String mDescription) {
		description1 = mDescription;
	}

	/**
	 * Copies the map's values into a new String array in the map's iteration order. Keys are
	 * dropped, so use getSocialLinksForKey to fetch a particular link.
	 */
	public String[] getSocialLinks() {
		Object[] obj = socialLinks.values().toArray();
		return Arrays.copyOf(obj, obj.length, String[].class);
	}

	/**
	 * Returns null both when no map was supplied and when the key is absent.
	 */
	public String getSocialLinksForKey(String key) {
		return socialLinks != null && socialLinks.containsKey(key) ? socialLinks.get(key) : null;
	}

	public int getGuaranteedDuration() {
		return guaranteedDuration;
	}

	public void setGuaranteedDuration(int mGuaranteedDuration) {
		this.guaranteedDuration = mGuaranteedDuration;
	}

	public String getThumbnailLink() {
		return thumbnail;
	}

	public void setThumbnailLink(String mThumbnailLink) {
		thumbnail = mThumbnailLink;
	}

    public int getDuration() {
        return duration;
    }

	public void setDuration(int mDuration) {
		duration = mDuration;
	}

	public String getPublicName() {
		return publicName;
	}

	public void setPublicName(String mPublicGame) {
		publicName = mPublicGame;
	}

    public String getLeadText() {
        return leadText;
    }

    public void setLeadText(String mLeadText) {
        this.leadText = mLeadText;
    }

    public String getLeadUrl() {
        return leadUrl;
    }

    public void setLeadUrl(String mLeadUrl) {
        this.leadUrl = mLeadUrl;
    }

    public String getPlacementCode() {
        return placementCode;
    }

    public void setPlacementCode(String mPlacementCode) {
        this.placementCode = mPlacementCode;
    }

    public String getPlacementType() {
        return placementType;
    }

    public void setPlacementType(String mPlacementType) {
        this.placementType = mPlacementType;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String mRewardName) {
        this.rewardName = mRewardName;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(String mRewardAmount) {
        this.rewardAmount = mRewardAmount;
    }

    public String getVideoURL() {
        return videoUrl;
    }

    public void setVideoURL(String mVideoURL) {
        this.videoUrl = mVideoURL;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String mVideoQuality) {
        this.videoQuality = mVideoQuality;
    }

    public String getCheckSum() {
        return checksum;
    }

    public void setCheckSum(String mCheckSum) {
        this.checksum = mCheckSum;
    }

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String mVideoId) {
		videoId = mVideoId;
	}

    public String getCampaignCode() {
        return campaignCode;
    }

    public void setCampaignCode(String mCampaignCode) {
        this.campaignCode = mCampaignCode;
    }

	public String getBanner() {
		return banner;
	}

	public void setBanner(String mBanner) {
		banner = mBanner;
	}

    public Status getStatus() {
        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public void incrementTry() {
        mTry++;
    }

    public void resetTry() {
		mTry = 0;
	}

    public int getTry() {
		return mTry;
	}

	public String getViewCode() {
		return viewCode;
	}

	public void setViewCode(String viewCode) {
		this.viewCode = viewCode;
	}

    public String getNetworkCode() {
        return networkCode;
    }

    public void setNetworkCode(String networkCode) {
        this.networkCode = networkCode;
    }

    /**
     * Joins advert code and video id with a dash, e.g. advert "A1" and video "v9" give
     * "A1-v9.png".
     */
    public String getFileName() {
        return getAdvertCode()+"-"+getVideoId()+".png";
    }

    /**
     * Outside the SDOWNLOAD case with a set badQualityMovieName, the name is
     * advert-video-quality.mp4, e.g. "A1-v9-hd.mp4" for quality "hd". A null quality uses the
     * letter l instead, giving "A1-v9-l.mp4".
     */
    public String getMovieName() {
        return ( getStatus() == Status.SDOWNLOAD && badQualityMovieName != null ) ?
                badQualityMovieName :
                (
                    getVideoQuality() != null ? getAdvertCode()+"-"+getVideoId()+"-"+getVideoQuality()+".mp4" : getAdvertCode()+"-"+getVideoId()+"-l"+".mp4"
                );
    }

    public TrackersModel[] getTrackers() {
        return trackingEvents;
    }

	/**
	 * Matches on the exact constant name, so a template such as AdVideoProgressXX only matches a
	 * tracker literally named that way. Returns null when there are no trackers or no match.
	 */
	public String[] getTrackerURLFromName(TrackersType event) {
		if (trackingEvents != null && trackingEvents.length != 0)
			for (TrackersModel trackingEvent : trackingEvents) {
				if (trackingEvent.getEvent().equals(event.toString()))
					return trackingEvent.getUrls();
			}

		return null;
	}

    /**
     * Pads a single-character percent with a leading zero and puts it in place of XX. For example,
     * AdVideoProgressXX with "5" looks for "AdVideoProgress05", and with "50" it looks for
     * "AdVideoProgress50". Constants without XX match as in the one-argument form, and a null
     * percent returns null.
     */
    public String[] getTrackerURLFromName(TrackersType event, String percent) {
        if (percent != null && percent.length() == 1) percent = "0" + percent;
        if (percent != null && trackingEvents != null && trackingEvents.length != 0)
            for (TrackersModel trackingEvent : trackingEvents) {
                if (trackingEvent.getEvent().equals(event.toString().replace("XX", percent)))
                    return trackingEvent.getUrls();
            }

        return null;
    }

    public CustomLink[] getCustomActivities() {
        return customActivities;
    }

	/**
	 * Skips null values so absent fields leave no key, and returns the same object, which lets
	 * toString reassign it on each line.
	 */
	public JSONObject addStringToJSONObject(JSONObject jsonObject, String key, String value) throws JSONException   {
		if (value != null)
			jsonObject.put(key, value);
		return jsonObject;
	}

	public String getShareUrl() {
		return shareUrl;
    }

    public String getShareString() {
        // Returns an empty string instead of null, so callers can use the text directly.
        return shareString == null ? "" : shareString;
    }

    public boolean isPresentBrowserOptionEnabled() {
        return presentBrowserOption == 0 ? false : true;
    }

    public boolean isPresentShareOptionEnabled() {
        return presentShareOption == 0 ? false : true;
    }

    public String getBrowserUrl() {
		return browserUrl;
	}

    /**
     * True when any overflow entry would exist: the browser option, the share option or at least
     * one custom activity. With the constructor defaults of 1, it stays true unless both options
     * are set to 0.
     */
    public boolean isDisplayActionOverflowEnabled() {
        return (
                presentBrowserOption != 0
                || presentShareOption != 0
                || (customActivities != null && customActivities.length > 0)
                );
    }

    public String getWebviewTitle() {
        return webviewTitle;
    }

    public void setWebviewTitle(String webviewTitle) {
        this.webviewTitle = webviewTitle;
    }

    /**
     * Any nonzero stored value counts as disabled; the constructor starts it at 0.
     */
    public boolean isWebviewDisabled() {
        return webviewDisabled == 0 ? false : true;
    }

    public void setWebviewDisabled(int webviewDisabled) {
        this.webviewDisabled = webviewDisabled;
    }

    public boolean isLandingEnableShareButton() { return landingEnableShareButton == 0 ? false : true; }
    public void setLandingEnableShareButton(int landingEnableShareButton) { this.landingEnableShareButton = landingEnableShareButton; }

    public boolean isPlayerEnableAutoTransition() { return playerEnableAutoTransition == 0 ? false : true; }
    public void setPlayerEnableAutoTransition(int playerEnableAutoTransition) { this.playerEnableAutoTransition = playerEnableAutoTransition; }

    public boolean isLandingEnableThumbnailButtonEnabled() { return landingEnableThumbnailButton == 0 ? false : true; }
    public void setLandingEnableThumbnailButton(int landingEnableThumbnailButton) { this.landingEnableThumbnailButton = landingEnableThumbnailButton; }

    public boolean isLandingEnableDescriptionButtonEnabled() { return landingEnableDescriptionButton == 0 ? false : true; }
    public void setLandingEnableDescriptionButton(int landingEnableDescriptionButton) { this.landingEnableDescriptionButton = landingEnableDescriptionButton; }

    public String getLandingAutoOpenSection() { return landingAutoOpenSection; }
    public void setLandingAutoOpenSection(String landingAutoOpenSection) { this.landingAutoOpenSection = landingAutoOpenSection; }

    public boolean isLandingHideCallToActionEnabled() { return landingHideCallToAction == 0 ? false : true; }
    public void setLandingHideCallToAction(int landingHideCallToAction) { this.landingHideCallToAction = landingHideCallToAction; }

    public boolean isPlayerHideCallToActionEnabled() { return playerHideCallToAction == 0 ? false : true; }
    public void setPlayerHideCallToAction(int playerHideCallToAction) { this.playerHideCallToAction = playerHideCallToAction; }

    public boolean isPlayerAutoHideControlsDisabled() { return playerAutoHideControlsDisabled == 0 ? false : true; }
    public void setPlayerAutoHideControlsDisabled(int playerAutoHideControlsDisabled) { this.playerAutoHideControlsDisabled = playerAutoHideControlsDisabled; }

    public int getPlayerAutoHideControlsDelay() { return playerAutoHideControlsDelay; }
    public void setPlayerAutoHideControlsDelay(int playerAutoHideControlsDelay) { this.playerAutoHideControlsDelay = playerAutoHideControlsDelay; }

	/**
	 * Serialises the identity, video, reward, banner, social link and tracker fields to a JSON
	 * string. Checksum, status, colours and the player and landing flags are not written.
	 */
	@Override
	public String toString() {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject = addStringToJSONObject(jsonObject, Key.advertCode.toString(), advertCode);
			jsonObject = addStringToJSONObject(jsonObject, Key.description1.toString(), description1);
			// The int fields guaranteedDuration and duration are always written, zero included.
			jsonObject.put(Key.guaranteedDuration.toString(), guaranteedDuration);
			jsonObject = addStringToJSONObject(jsonObject, Key.thumbnail.toString(), thumbnail);
			jsonObject = addStringToJSONObject(jsonObject, Key.publicName.toString(), publicName);
			jsonObject = addStringToJSONObject(jsonObject, Key.leadText.toString(), leadText);
            jsonObject = addStringToJSONObject(jsonObject, Key.leadUrl.toString(), leadUrl);
            jsonObject = addStringToJSONObject(jsonObject, Key.placementCode.toString(), placementCode);
            jsonObject = addStringToJSONObject(jsonObject, Key.placementType.toString(), placementType);
            jsonObject = addStringToJSONObject(jsonObject, Key.rewardName.toString(), rewardName);
			jsonObject.put(Key.duration.toString(), duration);
            // Put directly rather than through addStringToJSONObject; org.json removes a key given
            // a null value, so a null amount also leaves no key.
            jsonObject.put(Key.rewardAmount.toString(), rewardAmount);
            jsonObject = addStringToJSONObject(jsonObject, Key.videoUrl.toString(), videoUrl);
            jsonObject = addStringToJSONObject(jsonObject, Key.videoQuality.toString(), videoQuality);
            jsonObject = addStringToJSONObject(jsonObject, Key.videoId.toString(), videoId);
			jsonObject = addStringToJSONObject(jsonObject, Key.campaignCode.toString(), campaignCode);
			jsonObject = addStringToJSONObject(jsonObject, Key.banner.toString(), banner);

            // Copies the map entry by entry into a nested object under the socialLinks key.
            if (socialLinks != null) {
                JSONObject jsonObjectSocial = new JSONObject();
                for (Map.Entry<String, String> entry : socialLinks.entrySet()) {
                    jsonObjectSocial.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put(Key.socialLinks.toString(), jsonObjectSocial);
            }

            // Each tracker's toString text is parsed back into a JSONObject, so it must be valid
            // JSON; otherwise a JSONException ends the build here.
            if (trackingEvents != null) {
                JSONArray jsonArrayTrackers = new JSONArray();
                for (TrackersModel trackingEvent : trackingEvents) {
                    JSONObject jsonObjectTracker = new JSONObject(trackingEvent.toString());
                    jsonArrayTrackers.put(jsonObjectTracker);
                }
                jsonObject.put(Key.trackers.toString(), jsonArrayTrackers);
            }
		} catch (JSONException e) {
			Logger.log(false, Campaign.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
		} catch (NullPointerException e) {
            Logger.log(false, Campaign.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
        }
		return jsonObject.toString();
	}

    /**
     * Constant names double as JSON keys through toString, so renaming one changes the serialised
     * output.
     */
    public enum Key {
        advertCode,
        description1,
        socialLinks,
        guaranteedDuration,
        thumbnail,
        banner,
        duration,
        publicName,
        leadText,
        leadUrl,
        checksum,
        trackers,
        placementCode,
        placementType,
        rewardName,
        rewardAmount,
        conversionRate,
        payout,
        videoUrl,
        videoQuality,
        videoId,
        campaignCode,
    }


    /**
     * Colour getters return null when the campaign data supplied no value for that element.
     */
    public ColorArray getPlayerColorBackground() {
        return playerColorBackground;
    }

    public void setPlayerColorBackground(ColorArray playerColorBackground) {
        this.playerColorBackground = playerColorBackground;
    }

    public ColorArray getLandingColorBackground() {
        return landingColorBackground;
    }

    public void setLandingColorBackground(ColorArray landingColorBackground) {
        this.landingColorBackground = landingColorBackground;
    }

    public ColorArray getPlayerColorLabelWatch() {
        return playerColorLabelWatch;
    }

    public void setPlayerColorLabelWatch(ColorArray playerColorLabelWatch) {
        this.playerColorLabelWatch = playerColorLabelWatch;
    }

    public ColorArray getPlayerColorLabelContinue() {
        return playerColorLabelContinue;
    }

    public void setPlayerColorLabelContinue(ColorArray playerColorLabelContinue) {
        this.playerColorLabelContinue = playerColorLabelContinue;
    }

    public ColorArray getLandingColorLabelCongrats() {
        return landingColorLabelCongrats;
    }

    public void setLandingColorLabelCongrats(ColorArray landingColorLabelCongrats) {
        this.landingColorLabelCongrats = landingColorLabelCongrats;
    }

    public ColorArray getLandingColorLabelDescription() {
        return landingColorLabelDescription;
    }

    public void setLandingColorLabelDescription(ColorArray landingColorLabelDescription) {
        this.landingColorLabelDescription = landingColorLabelDescription;
    }

    public ColorButtonArray getPlayerColorButtonMore() {
        return playerColorButtonMore;
    }

    public void setPlayerColorButtonMore(ColorButtonArray playerColorButtonMore) {
        this.playerColorButtonMore = playerColorButtonMore;
    }

    public ColorButtonArray getPlayerColorButtonContinue() {
        return playerColorButtonContinue;
    }

    public void setPlayerColorButtonContinue(ColorButtonArray playerColorButtonContinue) {
        this.playerColorButtonContinue = playerColorButtonContinue;
    }

    public ColorButtonArray getLandingColorButtonMore() {
        return landingColorButtonMore;
    }

    public void setLandingColorButtonMore(ColorButtonArray landingColorButtonMore) {
        this.landingColorButtonMore = landingColorButtonMore;
    }

    public ColorButtonArray getLandingColorButtonBack() {
        return landingColorButtonBack;
    }

    public void setLandingColorButtonBack(ColorButtonArray landingColorButtonBack) {
        this.landingColorButtonBack = landingColorButtonBack;
    }

    /**
     * Read by getMovieName only while status is SDOWNLOAD.
     */
    public String getBadQualityMovieName() {
        return badQualityMovieName;
    }

    public void setBadQualityMovieName(String badQualityMovieName) {
        this.badQualityMovieName = badQualityMovieName;
    }

    /**
     * No setter in this class; the value is null from the constructor unless filled by
     * deserialisation.
     */
    public String getLandingHeaderText() {
        return landingHeaderText;
    }

    public String getLandingActionButtonText() {
        return landingActionButtonText;
    }

    /**
     * A nonzero value means the player thumbnail is disabled; 0 by default.
     */
    public boolean isPlayerThumbnailDisabled() {
        return playerThumbnailDisabled == 0 ? false : true;
    }
}
