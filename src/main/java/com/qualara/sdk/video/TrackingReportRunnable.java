/*
 * When run, sends the ad's tracking URL through a new TrackingUrlLoader built on the view's
 * context and set up with the shared static trackingConfig.
 */
package com.qualara.sdk.video;

import com.qualara.sdk.TrackingUrlLoader;

final class TrackingReportRunnable implements Runnable {
	
	final VideoViewInternal videoView;
	
	TrackingReportRunnable(VideoViewInternal videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final void run() {
		String url = videoView.adInfo.getTrackingUrl();
		// An empty URL skips the request entirely.
		if (url.length() > 0) {
			TrackingUrlLoader loader = new TrackingUrlLoader(videoView.context);
			loader.setConfig(VideoViewInternal.trackingConfig);
			loader.load(url);
		}
	}
}
