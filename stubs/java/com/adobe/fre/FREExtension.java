/*
 * Stand-in for Adobe AIR's FREExtension: what AIR loads by name.
 */
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
