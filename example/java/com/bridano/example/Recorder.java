/*
 * Records each SDK callback as a line of text, printing it when asked; count and last match
 * entries by prefix, so a callback that carries data is found by its name alone.
 */
package com.bridano.example;

import com.bridano.sdkandroid.core.BridaNoBase.VCData;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's callback in the example and the tests: it keeps (and may print) what the SDK reports.
 */
public class Recorder implements BridaNoCallBack {

	/**
	 * A copy-on-write list lets callbacks add from other threads while a test iterates it.
	 */
	public final List<String> events = new CopyOnWriteArrayList<String>();
	private final boolean print;

	public Recorder(boolean print) {
		this.print = print;
	}

	private void record(String event) {
		events.add(event);
		if (print)
			System.out.println("  callback: " + event);
	}

	public int count(String event) {
		int count = 0;
		for (String e : events) {
			// Prefix match: "bridaNoDidValidateView" matches "bridaNoDidValidateView <status>
			// reward=<reward>".
			if (e.startsWith(event))
				count++;
		}
		return count;
	}

	/**
	 * Returns the latest matching entry, or null when none matches.
	 */
	public String last(String event) {
		String found = null;
		for (String e : events) {
			if (e.startsWith(event))
				found = e;
		}
		return found;
	}

	@Override
	public void bridaNoCampaignsUpdate() {
		record("bridaNoCampaignsUpdate");
	}

	@Override
	public void bridaNoViewWillAppear() {
		record("bridaNoViewWillAppear");
	}

	@Override
	public void bridaNoViewDidDisappearWithViewInformation(HashMap<VCData, String> data) {
		// A key missing from data is written as the text "null".
		record("bridaNoViewDidDisappearWithViewInformation " + data.get(VCData.VC_DATA_STATUS_CODE) + " reward=" + data.get(VCData.VC_DATA_REWARD));
	}

	@Override
	public void bridaNoDidValidateView(HashMap<VCData, String> data) {
		record("bridaNoDidValidateView " + data.get(VCData.VC_DATA_STATUS_CODE) + " reward=" + data.get(VCData.VC_DATA_REWARD));
	}
}
