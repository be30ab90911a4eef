/*
 * Extension entry point that returns a new SupportV4Context for every createContext call, whatever
 * type is passed; initialize and dispose do nothing.
 */
package com.bridano.extensions.android;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SupportV4 implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new SupportV4Context();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
