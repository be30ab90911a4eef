package com.bridano.sdkandroid.extensions;

import android.app.Activity;
import android.content.Intent;

import com.bridano.sdkandroid.core.Analytics;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.BridaNoManagerBase;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.Logger.LOG_STATE;
import com.bridano.sdkandroid.core.Parameters;
import com.bridano.sdkandroid.core.SendStartRequest;

/**
 * The manager of the SDK: BridaNoManagerBase's state, and the playing of an ad.
 */
public class BridaNoManager extends BridaNoManagerBase {

    public BridaNoManager(Activity activity, Parameters parameters) {
        super(activity, parameters);
        // User infos given before init.
        if (parameters.getUserInfos() != null)
            setUserInfos(parameters.getUserInfos());
    }

    /**
     * Plays the ready campaign of the placement in MovieActivity, after the view start request.
     */
    @Override
    public void playAdForPlacement(Activity parentActivity, String placementCode, int animation) {

        // Local mode looks only at the bundled campaigns; null means nothing is ready for this
        // placement.
        Campaign campaign = mLocal ? getVideoAvailableForPlacementOffline(placementCode) : getVideoAvailableForPlacement(placementCode);

        // Without a campaign nothing is shown and the app hears no callback.
        if (campaign == null) {
            Logger.log(mParameters.isVerboseTag(), LOG_TAG, "[BridaNo] No video to play for the placement " + placementCode, LOG_STATE.LOG_INFO);
            return;
        }

        setMajFlag(false);

        // The app hears this before MovieActivity starts, in both modes.
        if (getBridaNoCallBack() != null)
            getBridaNoCallBack().bridaNoViewWillAppear();

        if (mLocal) {
            // No server: the campaign is the current one at once, without a view code.
            mCurrentCampaign = campaign;
        }
        else {
            // MovieActivity is started right after, without waiting on this request or the
            // analytics one.
            new SendStartRequest(this, mSetting.getStartView(), campaign, this, 0, 0);
            new Analytics().sendAnalytics(parentActivity, Analytics.EventType.VIEW, null, mSetting.getAnalyticsRequestLogCode(), null, null, getUserInfos().getAppName());
        }

        // The campaign and the settings go as Serializable extras that PlayerFragment reads back;
        // in local mode the settings may be null.
        Intent intent = new Intent(parentActivity, MovieActivity.class);
        intent.putExtra(BaseFragment.ARG_CAMPAIGN, campaign);
        intent.putExtra(BaseFragment.ARG_SETTINGS, mSetting);
        intent.putExtra(BaseFragment.ARG_ANIMATION, animation);
        parentActivity.startActivity(intent);
    }
}
