package com.bridano.sdkandroid.core;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;

/**
 * Files of the SDK in internal storage: movies in the files directory, banners and thumbnails in
 * their own directories.
 */
public final class ManageFile {

	/**
	 * The constant names are the directory names given to getDir. Renaming one moves where files
	 * are read and written.
	 */
	public enum DirectoryName { banners, thumbnails }

	private ManageFile() {
	}

	/**
	 * Saves the image as a PNG named after the campaign in the given directory.
	 */
	public static void saveDrawableToInternalSorage(Context context, Bitmap bitmap, String directoryName, Campaign campaign) {
		// getDir creates the directory when needed. A file of the same campaign name is replaced.
		File file = new File(context.getDir(directoryName, Context.MODE_PRIVATE), campaign.getFileName());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failure is only logged; the caller is not told.
			Logger.log(false, ManageFile.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
		}
	}

	public static void removeMovie(Context context, String movieName) {
		// A null name does nothing. A failed delete is logged at dev level only.
		if (movieName != null && !new File(context.getFilesDir(), movieName).delete())
			Logger.log(false, ManageFile.class.getSimpleName(), "Could not delete " + movieName, Logger.LOG_STATE.LOG_DEV);
	}

	/**
	 * @return the names of the movies in the files directory
	 */
	public static JSONArray getAllMoviesInInternalStorageToJSON(Context context) {
		JSONArray movies = new JSONArray();
		// listFiles gives null on an I/O error; the array is then empty.
		File[] files = context.getFilesDir().listFiles();
		if (files != null) {
			for (File file : files) {
				// Only the suffix counts, so the ".part" files of unfinished downloads are left
				// out.
				if (file.getName().endsWith(".mp4"))
					movies.put(file.getName());
			}
		}
		return movies;
	}

	/**
	 * Local mode: copies the bundled res/raw movie and banner of the class path to where the
	 * player and the banners read the campaign's.
	 */
	public static void copyVideoFromRawToMemory(String movieName, String bannerName, Campaign campaign, BridaNoManagerBase bridaNoManager) {
		Context context = bridaNoManager.getActivity().getApplicationContext();
		// The destination is named like a downloaded movie of the campaign, so the player finds it
		// the same way.
		copy("res/raw/" + movieName, new File(context.getFilesDir(), campaign.getMovieName()));
		copy("res/raw/" + bannerName, new File(context.getDir(DirectoryName.banners.toString(), Context.MODE_PRIVATE), campaign.getFileName()));
	}

	private static void copy(String resource, File destination) {
		try (InputStream in = ManageFile.class.getClassLoader().getResourceAsStream(resource)) {
			// When the resource is absent, the destination is left untouched.
			if (in == null) {
				Logger.log(false, ManageFile.class.getSimpleName(), "Please put the file " + resource + " under the raw directory", Logger.LOG_STATE.LOG_DEV);
				return;
			}
			// An existing destination file is overwritten.
			try (OutputStream out = new FileOutputStream(destination)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Logger.log(false, ManageFile.class.getSimpleName(), e.getMessage(), Logger.LOG_STATE.LOG_ERROR);
		}
	}
}
