/*
 * Writes a warning about an outdated SDK version to the log, on one background thread, starting as
 * soon as the object is built and repeating at the period set in SettingsApp.
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class LogControl
{
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private final int mDelay;

    public LogControl(SettingsApp setting)
    {

        // Period in minutes; scheduleAtFixedRate throws IllegalArgumentException if it is zero or
        // negative.
        mDelay = setting.getAndroidLatestVersionSDKDelay();

        loggerForAPeriod();
    }

    private void loggerForAPeriod()
    {
        scheduler.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                Log.w("com.bridano.sdkandroid","[BridaNo] Warning : you are currently using an older version of BridaNo's SDK. Please consider updating your SDK to the latest version to get access " +
                        "to all the latest features. The latest SDK and the associated release notes can be downloaded " +
                        "from http://sdk-downloads.example/android.");
                try
                {

                    // The one-second sleep delays only the scheduler thread, and it is far shorter
                    // than a period of one minute or more.
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    Logger.log(false, "com.bridano.sdkandroid",  e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
                }
            }}
        , 0, mDelay, TimeUnit.MINUTES);
    }
}
