/*
 * Reports mute and unmute trackers for a campaign from volume-change broadcasts, firing only on a
 * change to zero or away from zero. The last level seen is kept between broadcasts, so repeated
 * levels on the same side of zero send nothing.
 */
package com.bridano.sdkandroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VolumeReceiver extends BroadcastReceiver {

    /**
     * Starts at -1, so a first broadcast at level 0 counts as a mute, while a first non-zero level
     * sends no unmute.
     */
    private int mOldVolume = -1;
    private final Campaign mCampaign;
    private final SettingsApp mSetting;

    public VolumeReceiver(Campaign campaign, SettingsApp setting)
    {
        mCampaign = campaign;
        mSetting = setting;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Integer volumeLevel = (Integer) intent.getExtras().get("android.media.EXTRA_VOLUME_STREAM_VALUE");

        if (volumeLevel != null) {
            if (volumeLevel == 0 && mOldVolume != 0) {
                // The tracker URL template for the event is filled from the campaign by the
                // settings before sending.
                new Tracker().sendTracker(
                        BridaNoManagerBase.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoVolumeMute), mCampaign),
                        VolumeReceiver.class.getSimpleName());
            } else if (volumeLevel != 0 && mOldVolume == 0) {
                new Tracker().sendTracker(
                        BridaNoManagerBase.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoVolumeUnmute), mCampaign),
                        VolumeReceiver.class.getSimpleName());
            }
            // Updated on every non-null level, so the next broadcast compares against the latest
            // value.
            mOldVolume = volumeLevel;
        }
    }
}
