package com.bridano.sdkandroid.core;

import android.support.v4.app.Fragment;

/**
 * 
 * BaseFragment class: base fragment that every other fragment should extend from
 *
 */
public class BaseFragment extends Fragment {	
	
	protected SettingsApp mSetting;
	/**
	 * Shared state for subclasses, stored under the argument keys below.
	 */
	protected Campaign mCampaign;
	
	public static final String ARG_SETTINGS = "settings";
	public static final String ARG_CAMPAIGN = "campaign";
	public static final String ARG_ANIMATION = "animation";

	/**
	 * Subclasses override this to handle the back action.
	 */
	public void doBack(){
		// does nothing by default
	}
	
}
