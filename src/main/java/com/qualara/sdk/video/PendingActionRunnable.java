/*
 * When run, calls runPendingAction on the VideoViewInternal given at construction.
 */
package com.qualara.sdk.video;

final class PendingActionRunnable implements Runnable {
	
	final VideoViewInternal videoView;
	
	PendingActionRunnable(VideoViewInternal videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final void run() {
		videoView.runPendingAction();
	}
}
