package com.bridano.sdkandroid.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.bridano.sdkandroid.core.Analytics.EventCategory;
import com.bridano.sdkandroid.core.Analytics.EventType;
import com.bridano.sdkandroid.core.Campaign.Status;
import com.bridano.sdkandroid.core.Logger.LOG_STATE;
import com.bridano.sdkandroid.core.BridaNoBase.VCData;
import com.bridano.sdkandroid.core.BridaNoBase.VCStatusCode;
import com.bridano.sdkandroid.core.BridaNoBase.VCUserInfos;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * Central SDK state holder that receives the results of the init, campaign fetch, view start and
 * view complete requests. The instance decides which campaigns are ready per placement and starts
 * their media downloads.
 */
public class BridaNoManagerBase implements AsyncResponseFetchCampaigns, AsyncResponseInit, AsyncResponseStart, AsyncResponseComplete {

	public static final String LOG_TAG = "com.bridano.sdkandroid";
	protected static final String SEPARATOR = " - ";

	protected Parameters mParameters = null;
	
	/**
	 * Holds the most recently constructed manager; each constructor call replaces it.
	 */
	private static BridaNoManagerBase instance = null;

	protected Activity mParentActivity = null;
	protected SettingsApp mSetting = null;

	protected boolean active = false;
	protected boolean mLocal = false;
	protected boolean mRunning = false;

	private MediaDownloadReceiver mMediaDownloadReceiver = null;
	private IntentFilter mIntentFilter = null;
	
	protected UserInfos mUserInfos;

	private ArrayList<Campaign> mCampaigns = null;
	private LinkedList<Campaign> mReady = new LinkedList<Campaign>();
	private LinkedList<String> mAlreadyCheckName = new LinkedList<String>();
	private boolean initialize = false;

	protected Campaign mCurrentCampaign;

	/**
	 * Set after the user finishes a non-cancelled view. Once true, every new campaign list is
	 * fully precached.
	 */
	private boolean mUserEngage = false;

	public static synchronized BridaNoManagerBase getInstance() {
		return instance;
	}

	public BridaNoManagerBase(Activity activity, Parameters parameters) {

		instance = this;
		mParentActivity = activity;
		// The SDK stays active unless there is no activity while a game id is set. parameters must
		// not be null here.
		this.active = !( activity == null && parameters.getGameId() != null );
		
		mParameters = parameters;

		// This fixed game id switches the SDK to local mode, which plays campaigns bundled in
		// dictionnary.json instead of fetching them.
		if(active && mParameters.getGameId() != null && mParameters.getGameId().equals("*-VCOfflineMode-*")) {
			mLocal = true;
			mUserInfos = new UserInfos();
		}
		else {
			mUserInfos = new UserInfos();
			if(activity != null) {
				int stringId = activity.getApplicationContext().getApplicationInfo().labelRes;
				// Uses the application label as the app name and falls back to the package name,
				// also when the label is a literal string and so has no resource id.
				if(stringId != 0 && activity.getApplicationContext().getString(stringId) != null) {
					mUserInfos.setAppName(activity.getApplicationContext().getString(stringId));
				}
				else {
					mUserInfos.setAppName(activity.getApplicationContext().getPackageName());
				}
			}
		}
	}

	/**
	 * Init. Check conditions to launch
	 */
	public void init() {
		if(active && !mLocal) {

			mSetting = new SettingsApp();
			new SendInitRequest(this, mSetting, this);
		}
		else if(active){
			initializeLocalMode();
		}
		else
			Logger.log(false, LOG_TAG, "[STATE] The Android BridaNo SDK is NOT ACTIVE", LOG_STATE.LOG_INFO);
	}


	/**
	 * This function allows the SDK to initialize in order to try the SDK by using default resources
	 */
	private void initializeLocalMode() {
		// Stays empty when dictionnary.json can't be read.
		mCampaigns = new ArrayList<Campaign>();
		fetchDictionnary();
	}

	/**
	 * Fetch campaign of dictionnary.json file when you initialize the sdk in local mode
	 */
	private void fetchDictionnary() {

		InputStream inputStream = null;
		String json;
		Gson gson = new Gson();

		try {
			// Read through the class loader, so the file must be packaged under res/raw inside the
			// jar or apk. A missing file is reported through the IOException branch.
			inputStream = getClass().getClassLoader().getResourceAsStream("res/raw/dictionnary.json");

			if( inputStream == null ) 
				throw new IOException();

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;

			while((line = reader.readLine()) != null) {
				sb.append(line);
			}
			inputStream.close();
			json = sb.toString();
		} catch (UnsupportedEncodingException e) {
			Logger.log(false, LOG_TAG, "Please put the file dictionnary.json with good Encoding", LOG_STATE.LOG_DEV);
			return;
		} catch (IOException e) {
			Logger.log(false, LOG_TAG, "Please put the file dictionnary.json under the raw directory", LOG_STATE.LOG_DEV);
			return;
		} 

		RequestCampaigns output = gson.fromJson(json, RequestCampaigns.class);

		// Wrapped in an ArrayList because Arrays.asList alone is fixed-size, and later code clears
		// and removes from mCampaigns.
		mCampaigns = new ArrayList<Campaign>(Arrays.asList(output.getData().getEntities()));

		for(Campaign c : mCampaigns) {
			// Bundled files are expected as advertCode_videoId_l.mp4 and advertCode_videoId.png.
			// For example, advert "A1" with video "7" gives "A1_7_l.mp4" and "A1_7.png".
			ManageFile.copyVideoFromRawToMemory(c.getAdvertCode() + "_" + c.getVideoId() + "_l.mp4", c.getAdvertCode() + "_" + c.getVideoId() + ".png", c, this);
		}
	}

	/**
	 * This function informs the developer if one video is available for a specific placement
	 * @param placementCode The placement for which the video is needed
	 * @return True if the video is available, false otherwise
	 */
	public boolean videoIsAvailableForPlacement(String placementCode) {

		boolean isAvailable = false;
		
		if(active && !mLocal)
			isAvailable = videoIsAvailableForPlacementOnline(placementCode);
		else if(active)
			isAvailable = videoIsAvailableForPlacementOffline(placementCode);
		else
			Logger.log(false, LOG_TAG, "[STATE] The Android BridaNo SDK is NOT ACTIVE", LOG_STATE.LOG_INFO);
		
		return isAvailable;
	}
	
	/**
	 * This function informs the developer if one video is available for a specific placement in local mode
	 * @param placementCode The placement for which the video is needed
	 * @return True if the video is available, false otherwise
	 */
	private boolean videoIsAvailableForPlacementOffline(String placementCode) {
		// Local mode treats every campaign with a matching placement as available, without any
		// download status check.
		for(Campaign c : mCampaigns) {
			if(c.getPlacementCode() != null && c.getPlacementCode().equals(placementCode)) {
				return true;
			}
		}	
		return false;
	}

	
	/**
	 * This function informs the developer if one video is available for a specific placement in online mode
	 * @param placementCode The placement for which the video is needed
	 * @return True if the video is available, false otherwise
	 */
	private boolean videoIsAvailableForPlacementOnline(String placementCode) {

		if(active && mReady != null && !mReady.isEmpty() && Utils.isConnected(mParentActivity.getApplicationContext())) {
			for(Campaign c : mReady) {
				if(c.getPlacementCode() != null && c.getPlacementCode().equals(placementCode)) {
					// Java precedence groups this as (banner && (BADOWNLOAD || BSAVE)) ||
					// SDOWNLOAD || TSAVE. So only the first two statuses require a banner, and
					// SDOWNLOAD or TSAVE count as available with or without one.
					if(c.getBanner() != null && (c.getStatus() == Status.BADOWNLOAD || c.getStatus() == Status.BSAVE) ||
							c.getStatus() == Status.SDOWNLOAD ||
							c.getStatus() == Status.TSAVE)
						return true;
				}
			}
		}
		else {
			if(!active)
				Logger.log(false, LOG_TAG, "SDK is NOT ACTIVE !", LOG_STATE.LOG_INFO);
			else if(!Utils.isConnected(mParentActivity.getApplicationContext()))
				Logger.log(mParameters.isVerboseTag(), LOG_TAG, "[BridaNo] BridaNo could not retrieve the list of videos due to a network error, retrying soon", LOG_STATE.LOG_INFO);
			else
				Logger.log(mParameters.isVerboseTag(), LOG_TAG, "[BridaNo] No video is available for the placement " + placementCode, LOG_STATE.LOG_INFO);
			return false;
		}	
		
		return false;
	}
	
	public void playAdForPlacement(Activity parentActivity, String placementCode, int animation) {
		// For override
	}
	
	/**
	 * Check if the banner and thumbnail image are available for a specific campaign
	 * @param campaign The campaign for which we check the banner and thumbnail image
	 * @param mediaType The directory in which the file is looked for
	 * @return True if the file is available, false otherwise
	 */
	protected boolean checkThumbnailAndBanner(Campaign campaign, ManageFile.DirectoryName mediaType) {

		ContextWrapper cw = new ContextWrapper(mParentActivity.getApplicationContext());

		File directory = cw.getDir(mediaType.toString(), Context.MODE_PRIVATE);
		File f = new File(directory, campaign.getFileName());
		if(f.exists())
			return true;
		return false;
	}



	/**
	 * This function return the ready campaign object for a specific placement
	 * @param placementCode The placement for which the ready campaign is needed
	 * @return the ready campaign or null
	 */
	protected Campaign getVideoAvailableForPlacement(String placementCode) {

		if(active && mReady != null && !mReady.isEmpty()) {
			Logger.log(mParameters.isVerboseTag(), LOG_TAG, "[BridaNo] Checking if there is an available video for the placement " + placementCode, LOG_STATE.LOG_INFO);
			for(Campaign c : mReady) {
				if(c.getPlacementCode() != null && c.getPlacementCode().equals(placementCode)) {
					// Same grouping as the online availability check, but here only BADOWNLOAD
					// needs a banner. A BSAVE campaign is not returned even though
					// videoIsAvailableForPlacementOnline reports it as available.
					if(c.getBanner() != null && c.getStatus() == Status.BADOWNLOAD ||
							c.getStatus() == Status.SDOWNLOAD ||
							c.getStatus() == Status.TSAVE)
						return c;
				}
			}
		}
		else {
			if(!active)
				Logger.log(false, LOG_TAG, "[STATE] SDK is INACTIVE !", LOG_STATE.LOG_INFO);
			else
				Logger.log(mParameters.isVerboseTag(), LOG_TAG, "[BridaNo] No video is available for the placement " + placementCode, LOG_STATE.LOG_INFO);
		}
		return null;
	}

	
	/**
	 * This function return the ready campaign object for a specific placement on local mode
	 * @param placementCode The placement for which the ready campaign is needed
	 * @return the ready campaign or null
	 */
	protected Campaign getVideoAvailableForPlacementOffline(String placementCode) {
		for(Campaign c : mCampaigns) {
			if(c.getPlacementCode() != null && c.getPlacementCode().equals(placementCode)) {
				return c;
			}
		}	
		return null;
	}

	/**
	 * Keeps at most one campaign per placement code, and the first one in list order wins. Its
	 * movie name goes into mAlreadyCheckName so downloadAllCampaigns does not queue the same movie
	 * again.
	 */
	private void checkCampaigns() {

		LinkedList<String> alreadyCheck = new LinkedList<String>();

		for(Campaign campaign : mCampaigns) {

			if(!alreadyCheck.contains(campaign.getPlacementCode())) {
				alreadyCheck.add(campaign.getPlacementCode());

				if(!mAlreadyCheckName.contains(campaign.getMovieName())) {
					mAlreadyCheckName.add(campaign.getMovieName());
				}

				mReady.add(campaign);

				if(campaign.getBanner() != null) {

					// A missing banner file starts a fetch and marks the campaign BSAVE. If the
					// movie is then downloaded, the status is overwritten below.
					if(!checkThumbnailAndBanner(campaign, ManageFile.DirectoryName.banners)) {
						new FetchThumbnailsAndBanners(mParentActivity.getApplicationContext(), campaign.getBanner(), FetchThumbnailsAndBanners.ImageType.BANNER, campaign);
						campaign.setStatus(Status.BSAVE);
					}
				}

				String [] data = hasMovie(campaign);

				// Anything other than "1" (a lower-quality "0" or a missing "-1") starts the
				// download service for the movie named by the campaign.
				if(Integer.valueOf(data[0]) != 1) {

					Intent mServiceIntent = new Intent(mParentActivity, MediaDownloadService.class);
					Bundle extra = new Bundle();
					extra.putString("BRIDANO_URL", campaign.getVideoURL());
					extra.putString("BRIDANO_FILENAME", campaign.getMovieName());
					extra.putString("BRIDANO_MIME_TYPE", "video/mp4");
					extra.putSerializable("BRIDANO_CAMPAIGN_OBJECT", campaign);
					extra.putSerializable("BRIDANO_USER_INFO_OBJECT", getUserInfos());
					extra.putSerializable("BRIDANO_ANALYTICS_ERROR_CODE", mSetting.getAnalyticsErrorLogCode());
					extra.putString("BRIDANO_GAME_ID", getGameId());
					extra.putString("BRIDANO_SDK_VERSION", getSdkVersion());
					if(campaign.getCheckSum() != null)
						extra.putString("BRIDANO_CHECKSUM", campaign.getCheckSum());
					mServiceIntent.putExtras(extra);
					mParentActivity.startService(mServiceIntent);

					// The lower-quality file name is kept so campaignUpdated can delete it once
					// the better download reports SDOWNLOAD.
					if(Integer.valueOf(data[0]) == 0) {
						campaign.setStatus(Status.MBQSAVE);
						campaign.setBadQualityMovieName(data[1]);
					}
				}
				else {
					if(campaign.getBanner() != null) {
						campaign.setStatus(Status.BADOWNLOAD);
					}
					else {
						campaign.setStatus(Status.SDOWNLOAD);
					}
				}
				if(getBridaNoCallBack() != null)
					getBridaNoCallBack().bridaNoCampaignsUpdate();
			}
		}
	}

	/**
	 * Looks for an already stored movie of the campaign.
	 * @return "1" if the stored movie is good enough, "0" plus the file name if its quality is lower, "-1" if none is stored
	 */
	private String [] hasMovie(Campaign campaign) {
		File f = mParentActivity.getFilesDir();
		File [] files = f.listFiles();

		String [] data = new String[2];

		for (File inFile : files) {			
			String fileName = null;

			// Strips a trailing quality suffix so names of different qualities compare equal. For
			// example, "ab-cd-720p.mp4" and "ab-cd-480p.mp4" both become "ab-cd-".
			fileName = inFile.getName().replaceAll("[0-9]{1,}p.mp4$", "");

			if(fileName.compareTo(campaign.getMovieName().replaceAll("[0-9]{1,}p.mp4$", ""))==0) {
				// Removes the leading "word-word-" prefix so only the quality part is left, for
				// example "480p.mp4". The number before the first 'p' is then compared as an
				// integer.
				fileName = inFile.getName().replaceAll("^\\w*-\\w*-", "");
				if(fileName.compareTo(campaign.getVideoQuality()+".mp4")!=0) {
					// Only a stored file of lower quality is flagged. A stored 480p against a
					// wanted 720p gives "0" plus that file name, while a stored 1080p against 720p
					// counts as good ("1").
					if(Integer.valueOf(fileName.substring(0,fileName.indexOf('p'))) < Integer.valueOf(campaign.getVideoQuality().substring(0,campaign.getVideoQuality().indexOf('p')))) {
						data [0] = "0";
						data [1] = inFile.getName();
					}
					else {
						data [0] = "1";
					}
				}
				else {
					data [0] = "1";
				}
				return data;
			}
		}
		data [0] = "-1";
		return data;
	}

	/**
	 * Runs only after the user has engaged with a view. It also precaches the campaigns that
	 * checkCampaigns skipped because their placement was already taken, at most once per movie
	 * name.
	 */
	private void downloadAllCampaigns() {

		Logger.log(mParameters.isVerboseTag(), LOG_TAG, "[BridaNo] BridaNo is precaching the available videos for your app", LOG_STATE.LOG_INFO);

		for(Campaign campaign : mCampaigns) {

			if(!mReady.contains(campaign) && !mAlreadyCheckName.contains(campaign.getMovieName())) {
				mAlreadyCheckName.add(campaign.getMovieName());
				mReady.add(campaign);

				String [] data = hasMovie(campaign);

				if(Integer.valueOf(data[0]) != 1) {

					if(campaign.getBanner() != null) {
						new FetchThumbnailsAndBanners(mParentActivity.getApplicationContext(), campaign.getBanner(), FetchThumbnailsAndBanners.ImageType.BANNER, campaign);
						campaign.setStatus(Status.BSAVE);
					}

					Intent mServiceIntent = new Intent(mParentActivity, MediaDownloadService.class);
					Bundle extra = new Bundle();
					extra.putString("BRIDANO_URL", campaign.getVideoURL());
					extra.putString("BRIDANO_FILENAME", campaign.getMovieName());
					extra.putString("BRIDANO_MIME_TYPE", "video/mp4");
					extra.putSerializable("BRIDANO_CAMPAIGN_OBJECT", campaign);
					extra.putSerializable("BRIDANO_USER_INFO_OBJECT", getUserInfos());
					extra.putSerializable("BRIDANO_ANALYTICS_ERROR_CODE", mSetting.getAnalyticsErrorLogCode());
					extra.putString("BRIDANO_GAME_ID", getGameId());
					extra.putString("BRIDANO_SDK_VERSION", getSdkVersion());
					if(campaign.getCheckSum() != null)
						extra.putString("BRIDANO_CHECKSUM", campaign.getCheckSum());
					mServiceIntent.putExtras(extra);
					mParentActivity.startService(mServiceIntent);

					if(Integer.valueOf(data[0]) == 0) {
						campaign.setStatus(Status.MBQSAVE);
						campaign.setBadQualityMovieName(data[1]);
					}
				}
				else {
					if(campaign.getBanner() != null) {
						campaign.setStatus(Status.BADOWNLOAD);
					}
					else {
						campaign.setStatus(Status.SDOWNLOAD);
					}
				}
			}
		}
	}

	public void videoViewIsCompleted(String state) {
		
		VCStatusCode status = VCStatusCode.VC_STATUS_CODE_ERROR;

		// On a failed view, the matching campaign is marked EDOWNLOAD in both the list copy and
		// the current reference.
		if(state.equals("ERROR")) {
			if(mCampaigns != null && mCampaigns.size() > 0) {
			for(Campaign c : mCampaigns) {
					if(mCurrentCampaign != null && (c.getAdvertCode() + c.getVideoId()).equals(mCurrentCampaign.getAdvertCode() + mCurrentCampaign.getVideoId())) {
						mCurrentCampaign.setStatus(Status.EDOWNLOAD);
						c.setStatus(Status.EDOWNLOAD);
						if(getBridaNoCallBack() != null)
							getBridaNoCallBack().bridaNoCampaignsUpdate();
					}
				}
			}
		}

		if(mParameters.getBridaNoCallBack() != null) {
			if(state.equals( "OK"))
				status = VCStatusCode.VC_STATUS_CODE_SUCCESS;
			else if(state.equals("CANCEL"))
				status = VCStatusCode.VC_STATUS_CODE_CANCEL;
			else
				status = VCStatusCode.VC_STATUS_CODE_ERROR;
			
			HashMap<VCData, String> viewInfos = new HashMap<VCData, String>();
			viewInfos.put(VCData.VC_DATA_STATUS_CODE, status.toString());
			if(mCurrentCampaign != null)
				viewInfos.put(VCData.VC_DATA_REWARD, mCurrentCampaign.getRewardAmount());
			else
				viewInfos.put(VCData.VC_DATA_REWARD, "0");
			
			mParameters.getBridaNoCallBack().bridaNoViewDidDisappearWithViewInformation(viewInfos);
		}

		// A view code is required to report completion to the server. Without one, any outcome
		// other than cancel is reported to the callback as an error validation.
		if(mCurrentCampaign != null && mCurrentCampaign.getViewCode() != null) {

			if(!state.equals("CANCEL")) {
				// Any non-cancelled view counts as engagement, which enables downloadAllCampaigns
				// on the next campaign list.
				mUserEngage = true;
			}
			new SendCompleteRequest(this, mSetting.getCompleteView(), mCurrentCampaign, state, this, 0, 0);
		}
		else {
			if(status != VCStatusCode.VC_STATUS_CODE_CANCEL) {

				if(getBridaNoCallBack() != null) {
					HashMap<VCData, String> viewInfos = new HashMap<VCData, String>();
					viewInfos.put(VCData.VC_DATA_STATUS_CODE, VCStatusCode.VC_STATUS_CODE_ERROR.toString());
					if(mCurrentCampaign != null)
						viewInfos.put(VCData.VC_DATA_REWARD, mCurrentCampaign.getRewardAmount());
					else
						viewInfos.put(VCData.VC_DATA_REWARD, "0");
					
					getBridaNoCallBack().bridaNoDidValidateView(viewInfos);
				}
			}
		}

		if(getBridaNoCallBack() != null)
			getBridaNoCallBack().bridaNoCampaignsUpdate();

		// Cleared last, because every step above reads the campaign for the reward and the
		// completion request.
		mCurrentCampaign = null;
	}

	/**
	 * After a view, the ready list is emptied and campaigns are fetched again. The fetch timer is
	 * restarted so the periodic fetch does not repeat the request at once.
	 */
	@Override
	public void videoComplete() {

		if(mReady != null)
			mReady.clear();

		new FetchCampaignsTask(this, mSetting.getGetCampaingLink(), mSetting, this);
		MajThread.getInstance().resetGetCampaignTimer();
		MajThread.getInstance().play();

		mRunning = false;
	}

	/**
	 * Process the campaigns received to check all the campaigns received are correct. Then adding campaign to the already known list and launch the service to download the creatives (movie, banner)
	 */
	@Override
	public void processFinish(RequestCampaigns output) {

		// A non-200 answer deactivates the SDK. Only a later successful init sets active back to
		// true.
		if(output.getCode() != 200)
			active = false;

		if(active) {

			if(mReady != null)
				mReady.clear();

			if(mCampaigns != null)
				mCampaigns.clear();

			if(mAlreadyCheckName != null)
				mAlreadyCheckName.clear();

			// Notifies listeners after clearing, so nothing stale is offered while the new list is
			// processed.
			if(getBridaNoCallBack() != null)
				getBridaNoCallBack().bridaNoCampaignsUpdate();

			mCampaigns = new ArrayList<Campaign>(Arrays.asList(output.getData().getEntities()));
			
			if(!mCampaigns.isEmpty()) {
				
				Logger.log(mParameters.isVerboseTag(), LOG_TAG, "[BridaNo] Receiving available campaigns for the game", LOG_STATE.LOG_INFO);
	
				// The iterator is used so invalid campaigns can be removed during the loop without
				// a ConcurrentModificationException.
				Iterator<Campaign> iterator = mCampaigns.iterator();
				while(iterator.hasNext()) {
					Campaign c = iterator.next();
	
					if(checkRequiredParams(c))
						Logger.log(false, LOG_TAG, "[DEV] " + c.toString(), LOG_STATE.LOG_DEV);
					else
						iterator.remove();
				}
	
				if(!mCampaigns.isEmpty()) {
					active = true;
					checkCampaigns();
	
					if(mUserEngage)
						downloadAllCampaigns();
				}
			}
			else {
				Logger.log(mParameters.isVerboseTag(), LOG_TAG, "[BridaNo] BridaNo finished processing the videos list, but no video is available yet for your placements. ", LOG_STATE.LOG_INFO);
				// An empty list also deactivates the SDK until the next successful init.
				active = false;
			}

			if(getBridaNoCallBack() != null)
				getBridaNoCallBack().bridaNoCampaignsUpdate();
		}		
	}

	@Override
	public void campaignUpdated(String id, String status) {

		if(mCampaigns != null && mCampaigns.size() > 0) {
			for(Campaign campaign : mCampaigns) {

				// Campaigns are identified by advertCode and videoId concatenated with no
				// separator, the same key used in videoViewIsCompleted.
				if(id.equals(campaign.getAdvertCode() + campaign.getVideoId())) {
					
					// While a lower-quality copy exists, only an SDOWNLOAD report changes the
					// status, and it deletes the old file first. Any other report for such a
					// campaign is ignored.
					if(campaign.getStatus() == Status.MBQSAVE) {
						if(status.equals(Status.SDOWNLOAD.toString())) {
							ManageFile.removeMovie(mParentActivity, campaign.getBadQualityMovieName());
							campaign.setBadQualityMovieName(null);
							campaign.setStatus(Status.SDOWNLOAD);
						}
					}
					else
						campaign.setStatus(Status.valueOf(status));

					if(getBridaNoCallBack() != null)
						getBridaNoCallBack().bridaNoCampaignsUpdate();
				}
			}
		}
	}

	/**
	 * Function to check all the mandatory fields of a received campaign
	 * @param campaign The campaign
	 * @return true if the campaign is correct, false otherwise
	 */
	private boolean checkRequiredParams(Campaign campaign) {

		boolean isCorrect = false;

		// Video URL, advert code, campaign code, placement code and video id are all mandatory. A
		// campaign lacking any of them is dropped and reported to analytics.
		if(campaign.getVideoURL() != null &&
				campaign.getAdvertCode() != null &&
				campaign.getCampaignCode() != null &&
				campaign.getPlacementCode() != null &&
				campaign.getVideoId() != null)
			isCorrect = true;
		else
			new Analytics().sendAnalytics(getActivity(), EventType.ERROR, EventCategory.Error, getInstance().getSetting().getAnalyticsErrorLogCode(), "3500 : Missing parameter in campaign", BridaNoManagerBase.class.getSimpleName() + SEPARATOR + campaign.toString(), mUserInfos.getAppName());

		return isCorrect;
	}

	/**
	 * This methods process the init order. It checks the status (active or not) and save the different parameters received by the init order. On the first initialisation it also sends the launch analytics.
	 */
	@Override
	public void processFinish(RequestInit output) {

		Logger.log(false, LOG_TAG, "[SUCCESS] Receiving init order for the BridaNo SDK", LOG_STATE.LOG_INFO);

		if(output != null && output.getSettingsApp() != null)
			mSetting = output.getSettingsApp();

		if(mSetting != null && mSetting.isActive()){

			// Get advertiser id
			new AdvertisingId(mParentActivity, null, null, new AdvertisingIdInterface() {

				@Override
				public void updateAdvertisingId(AdvertisingIdClient.Info adInfo) {
					if(adInfo != null) // Google services is installed.
						mSetting.setTmpAdvertisingId(adInfo.getId());
					else // No google services installed.
						mSetting.setTmpAdvertisingId(Settings.Secure.getString(mParentActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
				}
			});

			mSetting.deleteVideos();
			mSetting.updateDictionnary();
			
			Logger.log(false, LOG_TAG, "[SUCCESS] Good initialisation", LOG_STATE.LOG_INFO);

			active = true;
			Logger.log(false, LOG_TAG, "[DEV] " + mSetting.toString(), LOG_STATE.LOG_DEV);

			// Every successful init refreshes the update thread's timers and settings, so a
			// repeated init can apply new delays.
			MajThread.getInstance().setGetCampaignTimerBase(mSetting.getGetCampaignDelay());
			MajThread.getInstance().setInitTimerBase(mSetting.getInitTTL());
			MajThread.getInstance().setSetting(mSetting);
			MajThread.getInstance().setBridaNoManager(this);

			if(mReady != null)
				mReady.clear();

			new FetchCampaignsTask(this, mSetting.getGetCampaingLink(), mSetting, this);
			MajThread.getInstance().resetGetCampaignTimer();

			//Analytics
			if(!initialize) {
				mSetting.isAndroidLatestVersionSDK();

				MajThread.getInstance().play();

				if(!SDKUser.getInstance(mParentActivity.getApplicationContext()).isAlreadyLaunched()) {
					SDKUser.getInstance(mParentActivity.getApplicationContext()).firstLaunch(getSdkVersion());
					new Analytics().sendAnalytics(getActivity(), EventType.ERROR, EventCategory.Info, getSetting().getAnalyticsInfoLogCode(), "9500 : First launch", BridaNoManagerBase.class.getSimpleName() + SEPARATOR + getGameId() + SEPARATOR + getSdkVersion(), getUserInfos().getAppName());
				}

				// An analytics event is sent only when setSdkVersion returns true.
				if(SDKUser.getInstance(mParentActivity.getApplicationContext()).setSdkVersion(getSdkVersion()))
					new Analytics().sendAnalytics(getActivity(), EventType.ERROR, EventCategory.Info, getSetting().getAnalyticsInfoLogCode(), "9501 : Update launch", SDKUser.class.getSimpleName() + SEPARATOR + getGameId() + SEPARATOR + getSdkVersion(), getUserInfos().getAppName());

				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mParentActivity);
				if(status != ConnectionResult.SUCCESS)
					new Analytics().sendAnalytics(getActivity(), EventType.ERROR, EventCategory.Error, getInstance().getSetting().getAnalyticsErrorLogCode(), "1506 : Google Play Services are missing", BridaNoManagerBase.class.getSimpleName() + SEPARATOR + getGameId() + SEPARATOR + Build.MODEL + SEPARATOR + Build.VERSION.SDK_INT, mUserInfos.getAppName());

				initialize = true;
			}
		}
		else {
			// A missing or inactive setting disables the SDK; it stays disabled until a later init
			// succeeds.
			Logger.log(false, LOG_TAG, "[FAIL] Bad init order. Defusing the BridaNo SDK. Proceeding...", LOG_STATE.LOG_INFO);
			active = false;
		}		
	}

	@Override
	public void processFinish(Campaign result) {
		// The start request has returned. The update thread resumes, and this campaign becomes the
		// one completion and reward reports refer to.
		setMajFlag(true);
		mCurrentCampaign = result;
	}

	/**
	 * Start or pause the update thread (MajThread)
	 * @param flag pause if false, start if true
	 */
	public void setMajFlag(boolean flag) {
		if(flag)
			MajThread.getInstance().play();
		else
			MajThread.getInstance().pause();
	}

	/**
	 * Get the implementation of BridaNoCallBack
	 * @return The implementaion of BridaNoCallBack in the activity
	 */
	public BridaNoCallBack getBridaNoCallBack() {
		return mParameters.getBridaNoCallBack();
	}

	/**
	 * Set the implementation of BridaNoCallBack
	 */
	public void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack) {
		mParameters.setBridaNoCallBack(bridaNoCallBack);
	}

	/**
	 * Return the game id set by the developer to uniquely identify its game
	 * @return The game id
	 */
	public String getGameId() {
		return mParameters.getGameId();
	}

	/**
	 * The locale of the smartphone
	 * @return The locale
	 */
	public Locale getLocale() {
		return mParentActivity.getResources().getConfiguration().locale;
	}

	/**
	 * The SDK version
	 * @return The SDK version
	 */
	public String getSdkVersion() {
		return mParameters.getSdkVersion();
	}

	/**
	 * The current connectivity of the smartphone
	 * @return The type of connectivity
	 */
	public String getConnectivity() {

		String networkType = Constants.NETWORK_TYPE[0];

		if(mParentActivity != null && mParentActivity.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
			ConnectivityManager cm = (ConnectivityManager) mParentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);			
			// The type name of the active network, if there is one, is used directly, and only
			// non-WIFI types are refined below.
			if(cm.getActiveNetworkInfo() != null)
				networkType = cm.getActiveNetworkInfo().getTypeName();

			if(networkType != null && networkType.compareTo("WIFI") != 0) {
				TelephonyManager tm = (TelephonyManager) mParentActivity.getSystemService(Context.TELEPHONY_SERVICE);

				// The telephony network type is used as an index into NETWORK_TYPE. Values beyond
				// the table fall back to entry 0.
				if(tm.getNetworkType() < Constants.NETWORK_TYPE.length)
					networkType = Constants.NETWORK_TYPE[tm.getNetworkType()];
				else
					networkType = Constants.NETWORK_TYPE[0];
			}
		}

		return networkType;
	}

	/**
	 * The current activity
	 * @return The activity
	 */
	public Activity getActivity() {
		return mParentActivity;
	}

	/**
	 * Check if the VerboseTag is On or Off
	 * @return true if on and false otherwise
	 */
	public boolean isVerboseTagActive() {
		return mParameters.isVerboseTag();
	}

	/**
	 * Put the VerboseTag On or Off
	 * @param verboseTag true to active it and false to disable it
	 */
	public void setVerboseTag(boolean verboseTag) {
		mParameters.setVerboseTag(verboseTag);
	}

	/**
	 * Get all user infos set
	 * @return The user's infos
	 */
	public UserInfos getUserInfos() {
		return mUserInfos;
	}

	/**
	 * Set user's infos
	 * @param userInfos A map with user's infos
	 */
	public void setUserInfos(Map<VCUserInfos, String> userInfos) {

		if(userInfos.containsKey(VCUserInfos.VC_USER_APP_ID))
			mUserInfos.setUserAppId(userInfos.get(VCUserInfos.VC_USER_APP_ID));
		if(userInfos.containsKey(VCUserInfos.VC_USER_BIRTH_YEAR))
			mUserInfos.setBirthYear(userInfos.get(VCUserInfos.VC_USER_BIRTH_YEAR));
		if(userInfos.containsKey(VCUserInfos.VC_USER_GENDER))
			mUserInfos.setGender(userInfos.get(VCUserInfos.VC_USER_GENDER));
	}

	/**
	 * Registers the media download receiver.
	 */
	public void onStart() {

		// The receiver and its filter are created once and reused, so repeated onStart and onStop
		// calls register and unregister the same object.
		if(mMediaDownloadReceiver == null) {
			mMediaDownloadReceiver = new MediaDownloadReceiver(this);
			mIntentFilter = new IntentFilter(MediaDownloadService.BROADCAST_ACTION);
		}
		LocalBroadcastManager.getInstance(mParentActivity).registerReceiver(mMediaDownloadReceiver, mIntentFilter);
	}

	/**
	 * Unregisters the media download receiver and clears the network queue.
	 */
	public void onStop() {
		LocalBroadcastManager.getInstance(mParentActivity).unregisterReceiver(mMediaDownloadReceiver);
		// Pending network requests are dropped when the activity stops.
		NetworkQueue.getInstance(mParentActivity).clearQueue(mParentActivity);
	}
	
	public SettingsApp getSetting() {
		return mSetting;
	}
}
