/*
 * When run, makes the video view's overlayView visible; as a view call, it belongs on the UI
 * thread.
 */
package com.qualara.sdk.video;

import android.view.View;

final class ShowViewRunnable implements Runnable {
	
	final VideoViewInternal videoView;
	
	ShowViewRunnable(VideoViewInternal videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final void run() {
		videoView.overlayView.setVisibility(View.VISIBLE);
	}
}
