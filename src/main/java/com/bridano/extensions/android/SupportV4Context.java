package com.bridano.extensions.android;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The context of the SupportV4 extension: it only brings the support library to AIR, and offers no
 * function.
 */
public class SupportV4Context extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Returns a new empty map on each call, so AIR finds no function.
		return new HashMap<String, FREFunction>();
	}

	@Override
	public void dispose() {
	}
}
