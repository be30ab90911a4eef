/*
 * Each test runs against an AdServer that is started once per test class and stopped after it.
 * Every test also gets a new Robolectric activity, a new Recorder and the instance
 * BridaNo.getInstance returns, whose onStop runs after the test. Tests call start to init and
 * start the SDK with that activity and recorder.
 */
package com.bridano.sdkandroid;

import android.app.Activity;

import com.bridano.example.Host;
import com.bridano.example.Recorder;
import com.bridano.sdkandroid.extensions.BridaNo;
import com.bridano.stubs.adserver.AdServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * An app on the stand-in ad server: its activity, its callback and the SDK.
 */
public abstract class OnlineTestBase {

	protected static AdServer server;
	protected Activity activity;
	protected Recorder recorder;
	protected BridaNo bridaNo;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Host.startAdServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void createApp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		recorder = new Recorder(false);
		bridaNo = BridaNo.getInstance();
	}

	@After
	public void stopSdk() {
		bridaNo.onStop();
	}

	protected void start(String gameId) {
		bridaNo.init(activity, gameId, recorder);
		bridaNo.onStart();
	}

	protected boolean cached(String movieName) {
		return new File(activity.getFilesDir(), movieName).exists();
	}

	/**
	 * Counts every request so far whose path begins with the prefix, so tests compare it with a
	 * count read earlier.
	 */
	protected int hits(String path) {
		return server.hits(path).size();
	}
}
