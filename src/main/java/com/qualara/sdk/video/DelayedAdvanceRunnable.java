/*
 * Meant to run off the UI thread, because run() blocks with Thread.sleep for the full delay.
 */
package com.qualara.sdk.video;

/**
 * Waits a moment, then advances unless that was cancelled meanwhile.
 */
final class DelayedAdvanceRunnable implements Runnable {

	final VideoViewInternal videoView;
	
	final int delayMilliseconds;

	DelayedAdvanceRunnable(VideoViewInternal videoView) {
		this.videoView = videoView;
		this.delayMilliseconds = 1000;
	}

	@Override
	public final void run() {
		try {
			// The delay is fixed at 1000 ms by the constructor. An interrupt ends the wait early
			// and still goes on to the cancel check.
			Thread.sleep(this.delayMilliseconds);
		} catch (InterruptedException ie) { }
		
		if(!videoView.advanceCancelled) {
			// advanceStarted is set before prepareAdvance and advance are called, in that order.
			videoView.advanceStarted = true;
			videoView.prepareAdvance();
			videoView.advance();
		}
	}
}
