/*
 * Builds a ContentDownloader for a URL, bound to the application context and to the download title
 * and cancel string resources.
 */
package com.renvifen.core.util;

import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.dice.free.R;

public class ContentDownloaderFactory {
	public static ContentDownloader contentDownloader(String url) {
		return new ContentDownloader(Application.getContext(), url, R.string.flow_downloading_progress_dialog_title, R.string.download_canceled);
	}
}
