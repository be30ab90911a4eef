/*
 * Acts as a Volley retry policy that does its own retrying: Volley's attempt is always ended with
 * the error, and a fresh start or complete request is built on the main thread after a delay. The
 * retry count and the grown timeout are handed to that new request, so the backoff carries across
 * requests rather than inside one. A null state selects the start request, and any other state
 * selects the complete request carrying that state.
 */
package com.bridano.sdkandroid.core;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

class BridaNoRetryPolicy implements RetryPolicy {


    private int mCurrentTimeoutMs;
    private int mMaxNumRetries;
    private float mBackoffMultiplier;
    private int mRetryCount;
    private BridaNoManagerBase mBridaNoManagerBase;
    private String mUrl;
    private Campaign mCampaign;
    private AsyncResponse mAsyncResponse;
    private String mState;

    public BridaNoRetryPolicy(int initialTimeoutMs, int initialRetryCount,
                              float backoffMultiplier, BridaNoManagerBase bridaNoManagerBase,
                              String url, Campaign campaign, AsyncResponse asyncResponse,
                              int retryCount, int currentTimeoutMs, String state) {
        mMaxNumRetries = initialRetryCount;
        mBackoffMultiplier = backoffMultiplier;

        // A non-zero timeout is one carried over from an earlier retry; zero means a first
        // attempt, which uses the initial timeout.
        if (currentTimeoutMs != 0)
            mCurrentTimeoutMs = currentTimeoutMs;
        else
            mCurrentTimeoutMs = initialTimeoutMs;

        mRetryCount = retryCount;
        mBridaNoManagerBase = bridaNoManagerBase;
        mUrl = url;
        mCampaign = campaign;
        mAsyncResponse = asyncResponse;
        mState = state;
    }

   @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {

        if(hasAttempRemaining()) {
            mRetryCount ++;
            // The float product is narrowed back to int by the compound assignment; for example,
            // 2500 ms with multiplier 1.0 becomes 5000 ms, which is also the delay before the
            // re-send.
            mCurrentTimeoutMs += (mCurrentTimeoutMs * mBackoffMultiplier);

            // retry runs on Volley's network thread, which has no Looper: the re-send is posted
            // to the main thread.
            Handler handler = new Handler(Looper.getMainLooper());

            // Re-send the request manually after the backoff delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState == null) {
                        new SendStartRequest(mBridaNoManagerBase, mUrl, mCampaign, mAsyncResponse,
                                mRetryCount, mCurrentTimeoutMs);
                    } else {
                        new SendCompleteRequest(mBridaNoManagerBase, mUrl, mCampaign, mState,
                                mAsyncResponse, mRetryCount, mCurrentTimeoutMs);
                    }
                }

            }, mCurrentTimeoutMs);

        }


        // Rethrown even after a re-send is scheduled, so Volley ends this attempt and reports the
        // error instead of retrying it itself.
        throw error;
    }

    protected boolean hasAttempRemaining() {
        // The test uses <=, so with a maximum of 2 and a count starting at 0 passed along by each
        // re-send, re-sends happen at counts 0, 1 and 2: three in all.
        return (mRetryCount <= mMaxNumRetries);
    }
}
