package com.bridano.sdkandroid.core;

/**
 * Exception when a request gets an unexpected status code
 *
 */
class BadStatusCodeException extends Exception {
	
	//Constructor
	public BadStatusCodeException(String message) {
		// The message should carry the unexpected status code.
		super(message);
	}
}
