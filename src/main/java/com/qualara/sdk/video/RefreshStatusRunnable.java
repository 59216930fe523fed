/*
 * When run, calls refreshStatus on the VideoViewInternal given at construction.
 */
package com.qualara.sdk.video;

final class RefreshStatusRunnable implements Runnable {
	
	final VideoViewInternal videoView;
	
	RefreshStatusRunnable(VideoViewInternal videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final void run() {
		videoView.refreshStatus();
	}
};
