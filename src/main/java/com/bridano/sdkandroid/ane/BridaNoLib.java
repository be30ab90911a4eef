package com.bridano.sdkandroid.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Extension entry point; each createContext call builds a new BridaNoContext, whatever type string
 * is passed.
 */
public class BridaNoLib implements FREExtension {
	private static final String TAG = "[BridaNo]";
    public void initialize() {
        Log.d(TAG, "Extension initialized.");
    }

    public FREContext createContext(String contextType) {
        return new BridaNoContext();
    }

    public void dispose() {        
    }
}
