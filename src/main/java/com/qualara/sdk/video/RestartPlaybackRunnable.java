/*
 * When run, restarts playback of the given view from its lastPosition, but only if its
 * playbackState is playing at that moment.
 */
package com.qualara.sdk.video;

final class RestartPlaybackRunnable implements Runnable {
	
	final VideoViewInternal videoView;
	
	RestartPlaybackRunnable(VideoViewInternal videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final void run() {
		if (videoView.playbackState == VideoViewInternal.PlaybackState.playing) {
			videoView.resetPlayer();
			videoView.playFrom(videoView.lastPosition);
		}
	}
};
