package com.bridano.sdkandroid.core;

/**
 * AsyncResponse interface
 * Base marker interface for asynchronous callbacks
 */

public interface AsyncResponse {
	
}
