/*
 * Public entry point: init stores the game id in the shared Parameters instance and builds a new
 * manager from it. Setters called before init park their values in Parameters, where a later
 * manager is built from them; after init they go straight to the manager. Lifecycle and playback
 * calls check arguments and log instead of throwing.
 */
package com.bridano.sdkandroid.extensions;

import android.app.Activity;

import com.bridano.sdkandroid.core.Logger;
import com.bridano.sdkandroid.core.Parameters;
import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

import java.util.Map;

/**
 * Lazily created singleton facade that checks arguments before passing calls to BridaNoManager.
 */
public class BridaNo extends BridaNoBase {

    private static BridaNo instance = null;
    private BridaNoManager mBridaNoManager;

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized BridaNo getInstance() {
        if (null == instance)
            instance = new BridaNo();
        return instance;
    }

    /**
     * Throws IllegalArgumentException for a null activity or a null or empty game id; each call
     * replaces any earlier manager.
     */
    @Override
    public void init(Activity activity, String gameId)
    {
        if (activity == null) {
            throw new IllegalArgumentException("[BridaNo] You must pass a valid activity to init() function");
        }
        else if (gameId == null || gameId.isEmpty()) {
            throw new IllegalArgumentException("[BridaNo] You must pass a valid gameId to init() function");
        }

        Parameters.getInstance().setGameId(gameId);

        mBridaNoManager = new BridaNoManager(activity, Parameters.getInstance());
        mBridaNoManager.init();
    }


    /**
     * The game id is stored before the callback check, so it stays in Parameters even when the
     * check throws; the callback is set before init runs on the manager.
     */
    @Override
    public void init(Activity activity, String gameId, BridaNoCallBack cb)
    {
        Parameters.getInstance().setGameId(gameId);

        if (cb == null) {
            throw new IllegalArgumentException("[BridaNo] You must pass a valid bridano callback to init() function");
        }

        mBridaNoManager = new BridaNoManager(activity, Parameters.getInstance());
        mBridaNoManager.setBridaNoCallBack(cb);
        mBridaNoManager.init();
    }

    @Override
    public void setBridaNoCallBack(BridaNoCallBack cb) {
        // A null callback is only logged, leaving any earlier callback in place.
        if (cb == null)
            Logger.errorLog("[BridaNo] Bad bridano CallBack in setBridaNoCallBack(), bridano CallBack = " + cb);
        else {
            if (mBridaNoManager != null)
                mBridaNoManager.setBridaNoCallBack(cb);
            else {
                // Before init, the callback waits in Parameters for the manager built later.
                Parameters.getInstance().setBridaNoCallBack(cb);
            }
        }
    }

    @Override
    public boolean videoIsAvailableForPlacement(String placementCode) {
        if (placementCode == null || placementCode.isEmpty()) {
            Logger.errorLog("[BridaNo] Bad placement code in playAdForPlacement(), placement code = " + placementCode);
            return false;
        }
        return mBridaNoManager.videoIsAvailableForPlacement(placementCode);
    }

    @Override
    public void playAdForPlacement(Activity activity, String placementCode, int animation) {
        if (activity == null) {
            Logger.errorLog("[BridaNo] Bad activity in playAdForPlacement(), activity = " + activity);
            return;
        }
        if (placementCode == null || placementCode.isEmpty()) {
            Logger.errorLog("[BridaNo] Bad placement code in playAdForPlacement(), placement code = " + placementCode);
            return;
        }
        mBridaNoManager.playAdForPlacement(activity, placementCode, animation);
    }

    public void onStop()
    {
        if (mBridaNoManager != null)
            mBridaNoManager.onStop();
        else
            Logger.errorLog("[BridaNo] Bad call to onStop(), BridaNo has not been initialized");
    }


    public void onStart()
    {
        if (mBridaNoManager != null)
            mBridaNoManager.onStart();
        else
            Logger.errorLog("[BridaNo] Bad call to onStart(), please call init() before");
    }

    /**
     * Before init, the flag is kept in Parameters, which the manager is later built from.
     */
    @Override
    public void setVerboseTag(boolean tag) {
        if (mBridaNoManager != null)
            mBridaNoManager.setVerboseTag(tag);
        else
            Parameters.getInstance().setVerboseTag(tag);
    }

    @Override
    public void setUserInfos(Map<VCUserInfos, String> userInfos) {
        // Kept in Parameters too, for a manager that a later init builds.
        Parameters.getInstance().setUserInfos(userInfos);
        if (mBridaNoManager != null)
            mBridaNoManager.setUserInfos(userInfos);
    }

}
