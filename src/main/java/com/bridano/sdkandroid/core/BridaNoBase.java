package com.bridano.sdkandroid.core;

import android.app.Activity;

import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

import java.util.Map;

/**
 * Public surface of the SDK facade, and the constants the app and the callbacks exchange. The
 * constant names are read as text (UserInfos, EventsManager), so they must not be renamed.
 */
public abstract class BridaNoBase {

	public enum VCUserGender { VC_USER_GENDER_MALE, VC_USER_GENDER_FEMALE, VC_USER_GENDER_UNDEFINED }

	/**
	 * Keys of the map given to setUserInfos.
	 */
	public enum VCUserInfos { VC_USER_APP_ID, VC_USER_BIRTH_YEAR, VC_USER_GENDER }

	/**
	 * Keys of the maps passed to the view callbacks.
	 */
	public enum VCData { VC_DATA_STATUS_CODE, VC_DATA_REWARD }

	public enum VCStatusCode { VC_STATUS_CODE_SUCCESS, VC_STATUS_CODE_ERROR, VC_STATUS_CODE_CANCEL }

	public abstract void init(Activity activity, String gameId);

	public abstract void init(Activity activity, String gameId, BridaNoCallBack cb);

	public abstract void setBridaNoCallBack(BridaNoCallBack cb);

	public abstract boolean videoIsAvailableForPlacement(String placementCode);

	public abstract void playAdForPlacement(Activity activity, String placementCode, int animation);

	public abstract void setVerboseTag(boolean tag);

	/**
	 * May be called before init. Parameters keeps the map until the manager applies it.
	 */
	public abstract void setUserInfos(Map<VCUserInfos, String> userInfos);
}
