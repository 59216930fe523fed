/*
 * Deletes stale files from a hidden tracker directory on external storage, and only when that
 * storage is mounted; the directory name comes from Utils. Any exception is caught and printed, so
 * the task returns null.
 */
package com.admarvel.android.ads;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public class AdMarvelInstallTrackerCleanupAsyncTask extends AsyncTask<Object, Object, Object> {
	
	// ten days in milliseconds
	private static long INSTALL_TRACKER_TIMEOUT = 60 * 60 * 1000 * 24 * 10;

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String externalStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
				File path = Environment.getExternalStorageDirectory();
				File trackerDir = new File(path, "/." + Utils.obfuscateString("adm_tracker_dir"));
				if (trackerDir.exists()) {
					File[] files = trackerDir.listFiles();
					for (File file : files) {
						// A file is removed once its last modification is more than
						// INSTALL_TRACKER_TIMEOUT (864,000,000 ms) ago. A file touched eleven days
						// ago goes; one touched nine days ago stays.
						if (System.currentTimeMillis() - file.lastModified() > INSTALL_TRACKER_TIMEOUT) {
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
