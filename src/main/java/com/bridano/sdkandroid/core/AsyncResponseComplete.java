package com.bridano.sdkandroid.core;

/**
 * AsyncResponseComplete interface
 * 
 * Used to signal that a video has completed its play
 */

interface AsyncResponseComplete extends AsyncResponse {
	/**
	 * Called once the video has finished playing.
	 */
	void videoComplete();
}
