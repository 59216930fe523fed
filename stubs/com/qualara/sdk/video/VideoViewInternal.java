// Stand-in for the Rhythm (qualara) SDK classes missing from the tree: only the members this program uses.
package com.qualara.sdk.video;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qualara.sdk.TrackingUrlLoader;

/**
 * The view playing a video ad, driven by the runnables of this package. The stand-in never gets a
 * video to play (no ad is ever filled): it keeps the playback state the runnables read and change,
 * and its overlay (the action button layer) shows whenever nothing is playing.
 */
public class VideoViewInternal extends FrameLayout {

    enum PlaybackState {
        idle,
        playing,
        completed
    }

    /** The ad being played. */
    static final class AdInfo {
        private final String trackingUrl;

        AdInfo(String trackingUrl) {
            this.trackingUrl = trackingUrl;
        }

        String getTrackingUrl() {
            return trackingUrl;
        }
    }

    static TrackingUrlLoader.Config trackingConfig = new TrackingUrlLoader.Config();

    final Context context;
    final View overlayView;
    AdInfo adInfo = new AdInfo("");
    volatile PlaybackState playbackState = PlaybackState.idle;
    volatile int lastPosition;
    volatile boolean advanceCancelled;
    volatile boolean advanceStarted;
    private Runnable pendingAction;

    public VideoViewInternal(Context context) {
        super(context);
        this.context = context;
        overlayView = new View(context);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void playFrom(int position) {
        lastPosition = position;
        playbackState = PlaybackState.playing;
        post(new RefreshStatusRunnable(this));
    }

    void resetPlayer() {
        playbackState = PlaybackState.idle;
    }

    void prepareAdvance() {
        lastPosition = 0;
    }

    /**
     * Moves on to the next ad of the pod. There is none, so playback is complete.
     */
    void advance() {
        playbackState = PlaybackState.completed;
        post(new RefreshStatusRunnable(this));
    }

    void onActionClick() {
        runPendingAction();
    }

    void runPendingAction() {
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    void refreshLayout() {
        requestLayout();
    }

    void refreshStatus() {
        overlayView.setVisibility(playbackState == PlaybackState.playing ? View.GONE : View.VISIBLE);
    }
}
