/*
 * Handles one download intent: it streams the URL into a ".part" file, checks an MD5 when one is
 * given, and renames the part onto the final name. Failures are sent to analytics, and the
 * campaign id with its final status is always broadcast locally for MediaDownloadReceiver. The
 * status variable names the step that last began, so an IOException leaves the status of the step
 * that failed.
 */
package com.bridano.sdkandroid.core;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads a campaign's movie into the files directory, checks its MD5 when one is given, and
 * broadcasts the campaign's new status (SDOWNLOAD, EDOWNLOAD, ECHECKSUM or ESAVE).
 */
public class MediaDownloadService extends IntentService {

	public static final String BROADCAST_ACTION = "com.bridano.sdkandroid.BROADCAST_MEDIA_DOWNLOAD";
	public static final String EXTRA_CAMPAIGN_ID = "BRIDANO_CAMPAIGN_ID";
	public static final String EXTRA_STATUS = "BRIDANO_STATUS";

	public MediaDownloadService() {
		super("MediaDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		Campaign campaign = (Campaign) extras.getSerializable("BRIDANO_CAMPAIGN_OBJECT");
		String fileName = extras.getString("BRIDANO_FILENAME");
		String checksum = extras.getString("BRIDANO_CHECKSUM");
		File file = new File(getFilesDir(), fileName);
		File part = new File(getFilesDir(), fileName + ".part");
		// Each step sets the status its failure gives: saving, downloading, then the checks.
		Campaign.Status status = Campaign.Status.ESAVE;

		try {
			// If opening the part file throws, status stays ESAVE.
			try (OutputStream out = new FileOutputStream(part)) {
				// Once the file is open, any failure while downloading is reported as EDOWNLOAD;
				// the stream closes before the checksum reads the file.
				status = Campaign.Status.EDOWNLOAD;
				download(extras.getString("BRIDANO_URL"), out);
			}
			// A null checksum skips the check; the comparison ignores case against the lowercase
			// hex from md5. A failed rename gives ESAVE.
			if (checksum != null && !checksum.equalsIgnoreCase(md5(part)))
				status = Campaign.Status.ECHECKSUM;
			else
				status = part.renameTo(file) ? Campaign.Status.SDOWNLOAD : Campaign.Status.ESAVE;
		} catch (IOException e) {
			Logger.log(false, MediaDownloadService.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
		}
		// Runs on every path; after a successful rename the part no longer exists and the delete
		// does nothing.
		part.delete();

		// Only failures go to analytics; SDOWNLOAD sends no report.
		if (status == Campaign.Status.ECHECKSUM)
			report(extras, "2505 : Checksum error", fileName);
		else if (status == Campaign.Status.ESAVE)
			report(extras, "2506 : Movie save failed", fileName);
		else if (status == Campaign.Status.EDOWNLOAD)
			report(extras, "2504 : Movie download aborted", fileName);

		Intent result = new Intent(BROADCAST_ACTION);
		// The id is the advert code and video id joined with no separator, the same key the
		// receiver passes to campaignUpdated.
		result.putExtra(EXTRA_CAMPAIGN_ID, campaign.getAdvertCode() + campaign.getVideoId());
		result.putExtra(EXTRA_STATUS, status.toString());
		// A local broadcast stays inside this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}

	private static void download(String url, OutputStream out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any code other than 200, redirects included, throws and so ends as EDOWNLOAD.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String md5(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				digest.update(buffer, 0, read);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest())
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 algorithm is surfaced as IOException, so it takes the same path as a
			// read failure.
			throw new IOException(e);
		}
	}

	private void report(Bundle extras, String action, String label) {
		// The user infos may be absent, in which case the app name is sent as null.
		UserInfos userInfos = (UserInfos) extras.getSerializable("BRIDANO_USER_INFO_OBJECT");
		new Analytics().sendAnalytics(this, Analytics.EventType.ERROR, Analytics.EventCategory.Error,
				(String) extras.getSerializable("BRIDANO_ANALYTICS_ERROR_CODE"), action,
				MediaDownloadService.class.getSimpleName() + " - " + extras.getString("BRIDANO_GAME_ID") + " - " + label,
				userInfos == null ? null : userInfos.getAppName());
	}
}
