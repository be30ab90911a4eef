/*
 * Plain holder for the view start answer: a numeric code, an error text, the view code and the
 * network code, each readable and settable; they start as 0 or null until set.
 */
package com.bridano.sdkandroid.core;

/**
 * Answer to the view start request.
 */
public class RequestStartView {
	private int code;
	private String error;
	private String viewCode;
	private String networkCode;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getViewCode() {
		return viewCode;
	}

	public void setViewCode(String viewCode) {
		this.viewCode = viewCode;
	}

	public String getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}
}
