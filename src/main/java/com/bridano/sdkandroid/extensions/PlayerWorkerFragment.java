/*
 * Owns a MediaPlayer for one video path and shows it on a SurfaceView found in the host activity's
 * layout, reporting progress and events through a single CallBacks listener. The fragment is
 * retained across configuration changes, so the player outlives rotation. onCreate sends the start
 * tracker and prepares the player asynchronously. onPrepared sizes the surface, starts or resumes
 * playback and polls progress every 150 ms. A real stop saves the position and releases the
 * player, onStart rebuilds it, and end() turns every later lifecycle step into a no-op.
 */
package com.bridano.sdkandroid.extensions;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.Tracker;
import com.bridano.sdkandroid.core.BridaNoManagerBase;

public class PlayerWorkerFragment extends Fragment implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        View.OnTouchListener,
        MediaPlayer.OnSeekCompleteListener {

    private static final String VC_VIDEO_PATH_KEY = "VIDEO_PATH_KEY";
    private static final String VC_AD_VIDEO_START_TRACKER = "AD_VIDEO_START_TRACKER";

    /**
     * onStateChange receives 1 when playback starts and 0 when it pauses.
     */
    public interface CallBacks {
        void onStateChange(int state);
        void onProgressListener(int position);
        void onPrepareListener(boolean ready);
        void onCompleteListener();
        void onTouchListener(int position);
        void onErrorListener();
    }

    /**
     * Whether the user wants playback; consulted after preparing and after a seek, so a pause
     * survives a stop and restart.
     */
    private boolean mPlaying;
    /**
     * -1 means play from the start; any other value is a position in ms saved in onStop and used
     * to seek once prepared.
     */
    private int mCurrentPosition;
    private MediaPlayer mMediaPlayer;
    private String mVideoPath;
    private SurfaceView mSurfaceView;
    private Handler mHandlerLoop;
    private Runnable mRunnable;
    /**
     * Gates the progress loop; false stops it at its next tick.
     */
    private boolean mContinue;
    private int mVideoDuration;
    private CallBacks callBacks;
    private String[] mAdVideoTracker;
    /**
     * Cleared by end(); each lifecycle method then skips its work.
     */
    private boolean mActive;
    /**
     * The surface callback added by the latest restart, kept so the next restart can remove it.
     */
    private SurfaceHolder.Callback mRestartCallback;

    /**
     * The tracker array is optional; without it the key is absent and onCreate sends no start
     * tracker.
     */
    public static PlayerWorkerFragment newInstance(String videoPath, String[] adVideotracker) {
        PlayerWorkerFragment fragment = new PlayerWorkerFragment();
        Bundle args = new Bundle();
        args.putString(VC_VIDEO_PATH_KEY, videoPath);

        if (adVideotracker != null)
            args.putStringArray(VC_AD_VIDEO_START_TRACKER, adVideotracker);

        fragment.setArguments(args);
        return fragment;
    }

    public PlayerWorkerFragment() {
        mContinue = true;
        mCurrentPosition = -1;
        mPlaying = true;
        mActive = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the fragment and its player across activity recreation, so
        // this setup and the start tracker run once per fragment.
        if (mActive) {
            setRetainInstance(true);
            if (getArguments() != null) {
                mVideoPath = getArguments().getString(VC_VIDEO_PATH_KEY);
                if (getArguments().containsKey(VC_AD_VIDEO_START_TRACKER)) {
                    mAdVideoTracker = getArguments().getStringArray(VC_AD_VIDEO_START_TRACKER);
                    new Tracker().sendTracker(BridaNoManagerBase.getInstance().getActivity(), mAdVideoTracker, PlayerWorkerFragment.class.getSimpleName());
                }
            }
            createMediaPlayer();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mActive) {
            // Looked up by resource name in the activity's layout each time an activity is
            // attached, since a recreated activity has a new view.
            mSurfaceView = ((SurfaceView) getActivity().findViewById(getResources().
                    getIdentifier("vc__player_video_view", "id", getActivity().getPackageName())));

            // Touch reporting is wired only in landscape orientation.
            if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mSurfaceView != null)
                mSurfaceView.setOnTouchListener(this);

            if (mSurfaceView != null) {
                // The player draws only once bound to the surface, and it is unbound when the
                // surface goes away; with no player, surfaceCreated reports an error.
                mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.setDisplay(holder);
                            setSurfaceSize();
                        } else if (callBacks != null){
                            callBacks.onErrorListener();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        // ignore
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        if (mMediaPlayer != null)
                            mMediaPlayer.setDisplay(null);
                    }
                });
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mActive) {
            mContinue = true;
            // A player released in onStop is rebuilt here; the new surface callback, which
            // replaces the one of the previous rebuild, binds the rebuilt player to the surface.
            if (mMediaPlayer == null) {
                createMediaPlayer();
                if (mSurfaceView != null) {
                    if (mRestartCallback != null)
                        mSurfaceView.getHolder().removeCallback(mRestartCallback);
                    mSurfaceView.getHolder().addCallback(mRestartCallback = new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setDisplay(holder);
                                setSurfaceSize();
                            } else if (callBacks != null) {
                                callBacks.onErrorListener();
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                            // ignore
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            if (mMediaPlayer != null)
                                mMediaPlayer.setDisplay(null);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mActive) {
            // From Honeycomb on, a stop caused by a configuration change keeps the retained player
            // playing; older versions cannot tell, so they always release it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                if (!getActivity().isChangingConfigurations()) {
                    if (mMediaPlayer != null) {
                        // The saved position makes onPrepared seek there after onStart rebuilds
                        // the player.
                        mCurrentPosition = mMediaPlayer.getCurrentPosition();
                        mContinue = false;
                    } else
                        mCurrentPosition = -1;

                    destroyMediaPlayer();

                }
            } else {
                if (mMediaPlayer != null) {
                    mCurrentPosition = mMediaPlayer.getCurrentPosition();
                    mContinue = false;
                } else
                    mCurrentPosition = -1;
                destroyMediaPlayer();
            }
        }
    }

    /**
     * Fits the video to the container width; for example, 1280x720 in a 1080-wide container gives
     * 1080x607. If that is taller than the container, it fits the height instead: 720x1280 in
     * 1080x1000 gives 562x1000.
     */
    private void setSurfaceSize() {
        float mediaWidth;
        float mediaHeight;

        mediaWidth = mMediaPlayer.getVideoWidth();
        mediaHeight = mMediaPlayer.getVideoHeight();
        View container = (View) mSurfaceView.getParent();

        float containerWidth = container.getWidth();
        float containerHeight = container.getHeight();

        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();

        lp.width = (int) containerWidth;
        lp.height = (int)(mediaHeight / mediaWidth * containerWidth);

        // If the video is taller than the container, fit it to the container height instead
        if(lp.height > containerHeight) {
            lp.width = (int)(mediaWidth / mediaHeight * containerHeight);
            lp.height = (int)containerHeight;
        }

        // A zero height, as when the container has zero width or the video reports 0x0 (0/0 casts
        // to 0), falls back to a fixed 607 px.
        if (lp.height == 0) {
            lp.height = 607;
        }

        mSurfaceView.setLayoutParams(lp);

    }


    /**
     * Preparation is asynchronous, so onPrepared follows later; if setup throws, the error is only
     * logged, and the player stays assigned but is never prepared.
     */
    private void createMediaPlayer() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(getActivity(), Uri.parse(mVideoPath));
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setWakeMode(getActivity(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.log(false, PlayerWorkerFragment.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
        }
    }

    /**
     * After stop, reset and release, the field is nulled so other methods see no player; clearing
     * mContinue ends the progress loop.
     */
    private void destroyMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mContinue = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mVideoDuration = mp.getDuration();
        if (mSurfaceView != null) {
            setSurfaceSize();
        }
        if (mCurrentPosition != -1) { // Resume from the position saved when the fragment was stopped
            mMediaPlayer.seekTo(mCurrentPosition);
        }
        else if (mPlaying) { // Only start if the user has not paused
            mp.start();
            if (callBacks != null)
                callBacks.onStateChange(1);
        }

        // The Handler is bound to the current thread's Looper; the first tick comes after 100 ms,
        // then every 150 ms while mContinue is true.
        mContinue = true;
        mHandlerLoop = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mContinue) {
                    if (callBacks != null && mMediaPlayer != null) {
                        callBacks.onProgressListener(mMediaPlayer.getCurrentPosition());
                    }
                    mHandlerLoop.postDelayed(mRunnable, 150);
                }
            }
        };
        mHandlerLoop.postDelayed(mRunnable, 100);
        if (callBacks != null)
            callBacks.onPrepareListener(true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callBacks != null)
            callBacks.onCompleteListener();
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (callBacks != null)
            callBacks.onErrorListener();
        return true;
    }

    /**
     * Reached after the resume seek; playback restarts only if the user had not paused.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mPlaying) {
            mp.start();
            if (callBacks != null)
                callBacks.onStateChange(1);
        }
    }

    /**
     * Toggles on the player's actual state and records the choice in mPlaying, so a later restart
     * honours it.
     */
    public void playPauseButtonEvent() {    // Play/Pause button
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mPlaying = false;
                mMediaPlayer.pause();
                if (callBacks != null)
                    callBacks.onStateChange(0);
            } else {
                mPlaying = true;
                mMediaPlayer.start();
                if (callBacks != null)
                    callBacks.onStateChange(1);
            }
        }
    }

    public void end() {
        mActive = false;
        destroyMediaPlayer();
    }

    /**
     * Only one listener is kept; a new one replaces the old one, and null silences all events.
     */
    public void addCallBack(CallBacks callBack) {
        this.callBacks = callBack;
    }

    /**
     * Reports only while the position is before the duration, and returns false so the touch is
     * not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == mSurfaceView.getId() && mMediaPlayer.getCurrentPosition() < mVideoDuration && callBacks != null) {
            callBacks.onTouchListener(mMediaPlayer.getCurrentPosition());
        }
        return false;
    }

    @Override
    public void onResume() {
        // Showing the SurfaceView recreates its surface, which rebinds the player through
        // surfaceCreated; hiding it in onPause destroys the surface and unbinds it.
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.INVISIBLE);
        }
    }
}
