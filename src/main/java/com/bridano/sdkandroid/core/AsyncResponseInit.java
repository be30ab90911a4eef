package com.bridano.sdkandroid.core;

/**
 * AsyncResponseInit interface
 * Used to signal that the Init server request has finished
 */

interface AsyncResponseInit {
	/**
	 * Passes back the finished init request to the caller.
	 */
	void processFinish(RequestInit requestInit);
}
