/*
 * Thin wrapper over android.util.Log that prints a message only when the caller's flag is set, at
 * error, info or verbose level.
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

public final class Logger
{
	private Logger()
	{

	}

	public enum LOG_STATE
	{
		LOG_ERROR,
		LOG_INFO,
		LOG_VERBOSE,
		LOG_DEV
	}

    private static final boolean LOG_DEV = false;

    private static final String TAG_ERROR = "com.bridano.sdkandroid";

    public static void log(	final boolean logActive,
                            final String TAG,
                            String log,
                            LOG_STATE level)
    {

		// A null or empty error message is replaced so that an error never prints blank. Other
		// levels with no text print nothing.
		if ( level.equals(LOG_STATE.LOG_ERROR) && (log == null || log.equals("")) )
		{
			log = "An unknown error has occurred.";
		}

        if (log != null && !log.equals("") && logActive == true)
		{
			switch (level)
			{
				case LOG_ERROR:
				Log.e(TAG, log);
				break;

				case LOG_INFO:
					Log.i(TAG, log);
				break;

				case LOG_VERBOSE:
					Log.v(TAG, log);
				break;

                // LOG_DEV messages end up here and are never printed.
                default:
                    break;
			}
		}
    }

    // VC internal Log
    public static void errorLog(String log)
    {
        // Ignores every flag and always prints a non-null message, with a fixed prefix.
        if (log != null)
        {
            Log.e(TAG_ERROR, "[VC][ERROR] " + log);
        }
    }
}
