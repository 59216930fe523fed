/*
 * When run, calls refreshLayout on the VideoViewInternal given at construction.
 */
package com.qualara.sdk.video;

final class RefreshLayoutRunnable implements Runnable {
	
	final VideoViewInternal videoView;
	
	RefreshLayoutRunnable(VideoViewInternal videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final void run() {
		videoView.refreshLayout();
	}
};
