/*
 * Shows the player of a campaign and turns the worker fragment's callbacks into tracker calls.
 * onCreate reads the campaign and settings from the arguments, onActivityCreated finds the worker
 * under WORKER_TAG or adds a new one, and then registers itself as the worker's callback. Play,
 * pause, quartile, impression, complete, click, error and cancel events each send the campaign's
 * matching URLs, and complete, error and cancel go through end(). The four sent flags travel
 * through the saved state, so a re-created fragment does not send those trackers again.
 */
package com.bridano.sdkandroid.extensions;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.BridaNoManagerBase;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.Campaign.TrackersType;
import com.bridano.sdkandroid.core.SettingsApp;
import com.bridano.sdkandroid.core.Tracker;
import com.bridano.sdkandroid.core.VolumeReceiver;

import java.io.File;

/**
 * Shows the player of a campaign and sends its trackers; the movie itself plays in a
 * PlayerWorkerFragment.
 */
public class PlayerFragment extends BaseFragment implements PlayerWorkerFragment.CallBacks {

    /**
     * A worker already in the fragment manager under this tag is reused, so a re-created fragment
     * does not add a second player.
     */
    private static final String WORKER_TAG = "playerWorkerFragment";
    /**
     * Bundle key of the sent flags, stored in the order impression, first quartile, midpoint,
     * third quartile, which onCreate reads back by index.
     */
    private static final String SENT_KEY = "trackersSent";

    private PlayerWorkerFragment mWorker;
    private Button mPlayPauseButton;
    private VolumeReceiver mVolumeReceiver;
    /**
     * These four flags keep each of these trackers to one send per view.
     */
    private boolean mImpressionSent = false;
    private boolean mFirstQuartileSent = false;
    private boolean mMidpointSent = false;
    private boolean mThirdQuartileSent = false;

    /**
     * The campaign and settings go into the arguments, which onCreate reads back; mSetting may be
     * null in local mode, and later steps check for that.
     */
    public static PlayerFragment newInstance(Campaign campaign, SettingsApp settingsApp) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CAMPAIGN, campaign);
        args.putSerializable(ARG_SETTINGS, settingsApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCampaign = (Campaign) getArguments().getSerializable(ARG_CAMPAIGN);
        mSetting = (SettingsApp) getArguments().getSerializable(ARG_SETTINGS);
        // A re-created fragment (the activity turned) keeps the trackers already sent.
        if (savedInstanceState != null) {
            // The indexes must follow the array order written in onSaveInstanceState.
            boolean[] sent = savedInstanceState.getBooleanArray(SENT_KEY);
            mImpressionSent = sent[0];
            mFirstQuartileSent = sent[1];
            mMidpointSent = sent[2];
            mThirdQuartileSent = sent[3];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(SENT_KEY, new boolean[] { mImpressionSent, mFirstQuartileSent, mMidpointSent, mThirdQuartileSent });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the button id are looked up by name in the host app's package, not
        // through generated resource constants.
        View view = inflater.inflate(getResources().getIdentifier("vc__fragment_player", "layout", getActivity().getPackageName()), container, false);
        mPlayPauseButton = (Button) view.findViewById(getResources().getIdentifier("vc__play_pause_button", "id", getActivity().getPackageName()));
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button exists from onCreateView, but mWorker is set only later in
                // onActivityCreated.
                if (mWorker != null)
                    mWorker.playPauseButtonEvent();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = getFragmentManager();
        mWorker = (PlayerWorkerFragment) fragmentManager.findFragmentByTag(WORKER_TAG);
        if (mWorker == null) {
            // The movie is read from the app's files directory under the campaign's movie name.
            String path = new File(getActivity().getFilesDir(), mCampaign.getMovieName()).getAbsolutePath();
            // The start trackers go to the worker with the settings' parameters already put in.
            mWorker = PlayerWorkerFragment.newInstance(path, trackerUrls(TrackersType.AdVideoStart));
            fragmentManager.beginTransaction().add(mWorker, WORKER_TAG).commit();
        }
        // Registered each time, so the worker's events reach the current fragment instance after a
        // re-creation.
        mWorker.addCallBack(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local mode has no settings to complete the volume trackers with.
        if (mSetting != null) {
            // A new receiver on each resume, unregistered and dropped on pause, so it only hears
            // volume changes while the fragment is resumed.
            mVolumeReceiver = new VolumeReceiver(mCampaign, mSetting);
            getActivity().registerReceiver(mVolumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVolumeReceiver != null) {
            getActivity().unregisterReceiver(mVolumeReceiver);
            mVolumeReceiver = null;
        }
    }

    /**
     * The campaign's URLs for the event, with the settings' parameters put in when there are
     * settings.
     */
    private String[] trackerUrls(TrackersType type) {
        String[] urls = mCampaign.getTrackerURLFromName(type);
        // Without settings, the campaign's URLs are sent as they stand.
        return mSetting != null ? mSetting.replaceParameters(urls, mCampaign) : urls;
    }

    private void sendTracker(TrackersType type) {
        new Tracker().sendTracker(getActivity(), trackerUrls(type), PlayerFragment.class.getSimpleName());
    }

    /**
     * Ends the view: the player stops, the manager hears the state, and the activity finishes.
     */
    private void end(String state, boolean finish) {
        // The worker can be null if the view ends before onActivityCreated has run.
        if (mWorker != null)
            mWorker.end();
        // The manager receives one of "OK", "ERROR" or "CANCEL" from the callers in this class.
        BridaNoManagerBase.getInstance().videoViewIsCompleted(state);
        // Skipped when finish is false or when the fragment is no longer attached.
        if (finish && getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onStateChange(int state) {
        // A state of 1 means playing; any other value is shown and tracked as paused.
        mPlayPauseButton.setText(state == 1 ? "Pause" : "Play");
        sendTracker(state == 1 ? TrackersType.AdVideoPlay : TrackersType.AdVideoPause);
    }

    @Override
    public void onProgressListener(int position) {
        // The campaign duration is multiplied by 1000 before it is compared with the worker's
        // position. For a duration of 20, the thresholds are 5000, 10000 and 15000, and a single
        // report at 16000 sends all three trackers in that one call.
        int duration = mCampaign.getDuration() * 1000;
        // A duration of zero or less sends no quartile trackers at all.
        if (duration <= 0)
            return;
        if (!mFirstQuartileSent && position >= duration / 4) {
            mFirstQuartileSent = true;
            sendTracker(TrackersType.AdVideoFirstQuartile);
        }
        if (!mMidpointSent && position >= duration / 2) {
            mMidpointSent = true;
            sendTracker(TrackersType.AdVideoMidpoint);
        }
        if (!mThirdQuartileSent && position >= duration * 3 / 4) {
            mThirdQuartileSent = true;
            sendTracker(TrackersType.AdVideoThirdQuartile);
        }
    }

    @Override
    public void onPrepareListener(boolean ready) {
        // Only a successful prepare counts, and only the first one.
        if (ready && !mImpressionSent) {
            mImpressionSent = true;
            sendTracker(TrackersType.AdImpression);
        }
    }

    @Override
    public void onCompleteListener() {
        // The complete tracker is sent before end() stops the worker and finishes the activity.
        sendTracker(TrackersType.AdVideoComplete);
        end("OK", true);
    }

    @Override
    public void onTouchListener(int position) {
        // The click tracker is sent even when the campaign has no lead URL to open.
        sendTracker(TrackersType.AdPlayerClickThruMainRedirect);
        if (mCampaign.getLeadUrl() != null)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCampaign.getLeadUrl())));
    }

    @Override
    public void onErrorListener() {
        sendTracker(TrackersType.AdError);
        end("ERROR", true);
    }

    /**
     * Back: MovieActivity finishes itself afterwards.
     */
    @Override
    public void doBack() {
        // Cancel reaches the manager, but the activity is not finished here.
        sendTracker(TrackersType.AdUserCancel);
        end("CANCEL", false);
    }
}
