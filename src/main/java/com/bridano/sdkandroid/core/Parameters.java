package com.bridano.sdkandroid.core;

import com.bridano.sdkandroid.core.BridaNoBase.VCUserInfos;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

import java.util.Map;

/**
 * Singleton holding what the app sets, before or after init: the game id, the verbose tag, the
 * callback and the user's infos, and the SDK version.
 */
public class Parameters {

	/**
	 * Compared with the server's latest version in SettingsApp and stored by SDKUser.
	 */
	private static final String SDK_VERSION = "1.1.6";

	private static Parameters instance = null;

	/**
	 * Null until set. SettingsApp then puts the text "null" in place of [GAME_CODE].
	 */
	private String mGameId = null;
	private boolean mVerboseTag = false;
	private BridaNoCallBack mBridaNoCallBack = null;
	private Map<VCUserInfos, String> mUserInfos = null;

	private Parameters() {
	}

	public static synchronized Parameters getInstance() {
		if (instance == null)
			instance = new Parameters();
		return instance;
	}

	public String getGameId() {
		return mGameId;
	}

	public void setGameId(String gameId) {
		mGameId = gameId;
	}

	public boolean isVerboseTag() {
		return mVerboseTag;
	}

	public void setVerboseTag(boolean verboseTag) {
		mVerboseTag = verboseTag;
	}

	public BridaNoCallBack getBridaNoCallBack() {
		return mBridaNoCallBack;
	}

	public void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack) {
		mBridaNoCallBack = bridaNoCallBack;
	}

	/**
	 * User infos given before init, applied by the manager when it is built.
	 */
	public Map<VCUserInfos, String> getUserInfos() {
		return mUserInfos;
	}

	public void setUserInfos(Map<VCUserInfos, String> userInfos) {
		// The map is kept as given, so later changes by the app are seen.
		mUserInfos = userInfos;
	}

	public String getSdkVersion() {
		return SDK_VERSION;
	}
}
