/*
 * A click handler bound to one VideoViewInternal; every click, whatever the view, calls
 * onActionClick on it.
 */
package com.qualara.sdk.video;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Forwards clicks to the video view.
 */
final class ActionClickListener implements OnClickListener {
	
	final VideoViewInternal videoView;
	
	ActionClickListener(VideoViewInternal videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onClick(View v) {
		videoView.onActionClick();
	}
}
