/*
 * Drives two repeating jobs on a Handler: re-sending the init request and fetching campaigns, each
 * with its own period. One Runnable waits until the sooner countdown expires, subtracts the
 * elapsed time from both, runs whichever reached zero and reschedules itself. The setters must be
 * called before play, because doAction reads the manager and settings, and the periods start at
 * zero.
 */
package com.bridano.sdkandroid.core;

import android.os.Handler;

public class MajThread
{
    private static MajThread instance = null;
    private Handler mHandler = null;
    private Runnable mRunnable = null;

    /**
     * Periods and countdowns are in milliseconds, while the setters take seconds.
     */
    private int mInitTimerBase = 0;
    private int mGetCampaignTimerBase = 0;
    private int mInitTimer = 0;
    private int mGetCampaignTimer = 0;
    private long mTimerDelay = 0;

    private SettingsApp mSetting = null;
    private BridaNoManagerBase mBridaNoManager = null;


    private MajThread()
    {
        // Handler() binds to the Looper of the thread that first calls getInstance, and both jobs
        // run on that thread.
        this.mHandler = new Handler();

        this.mRunnable = new Runnable()
        {
            public void run()
            {
                doAction(mTimerDelay);
                mTimerDelay = getNextMinTimer();
                mHandler.postDelayed(this, mTimerDelay);
            }
        };

    }

    public synchronized static MajThread getInstance()
    {
        if( null == instance )
            instance = new MajThread();

        return instance;
    }

    private void doAction(long delay)
    {
        this.mInitTimer -= delay;
        this.mGetCampaignTimer -= delay;

        if ( this.mInitTimer <= 0 )
        {
            Logger.log(false, "com.bridano.sdkandroid", "Update init model", Logger.LOG_STATE.LOG_DEV);

            new SendInitRequest(this.mBridaNoManager, new SettingsApp(), this.mBridaNoManager);
        }

        if ( this.mGetCampaignTimer <= 0 )
        {
            Logger.log(false, "com.bridano.sdkandroid","Update available campaigns", Logger.LOG_STATE.LOG_DEV);

            new FetchCampaignsTask(this.mBridaNoManager, this.mSetting.getGetCampaingLink(), this.mSetting, this.mBridaNoManager);
        }
    }

    /**
     * Example with init at 60 s and campaigns at 20 s: play resets both zero countdowns and waits
     * 20000 ms. Campaigns then fires with init at 40000, fires again with init at 20000, and then
     * both fire together.
     */
    private long getNextMinTimer()
    {
        if ( this.mInitTimer <= 0 )
        {

            this.mInitTimer = this.mInitTimerBase;
        }

        if ( this.mGetCampaignTimer <= 0 )
        {
            this.mGetCampaignTimer = this.mGetCampaignTimerBase;
        }

        if ( this.mGetCampaignTimer < this.mInitTimer)
            return this.mGetCampaignTimer;
        else
            return this.mInitTimer;
    }

    /**
     * After pause, play resumes from the countdowns that were left, not from full periods.
     */
    public synchronized void play()
    {

        this.mTimerDelay = this.getNextMinTimer();

        this.mHandler.postDelayed(this.mRunnable, this.mTimerDelay);
    }

    public synchronized void pause()
    {

        this.mHandler.removeCallbacks( this.mRunnable );
    }

    public synchronized void setInitTimerBase(  int   timer)
    {
        this.mInitTimerBase = (timer * 1000);
    }

    public synchronized void setGetCampaignTimerBase( int   timer )
    {
        this.mGetCampaignTimerBase = (timer * 1000);
    }

    public synchronized void setSetting( SettingsApp set )
    {
        this.mSetting = set;
    }

    public synchronized  void setBridaNoManager( BridaNoManagerBase manager )
    {
        this.mBridaNoManager = manager;
    }

    /**
     * Resets only the countdown; a wait that is already posted keeps its length.
     */
    public synchronized void resetGetCampaignTimer()
    {
        this.mGetCampaignTimer = this.mGetCampaignTimerBase;
    }
}
