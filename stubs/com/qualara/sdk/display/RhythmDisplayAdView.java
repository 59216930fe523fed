// Stand-in for the Rhythm (qualara) SDK classes missing from the tree: only the members this program uses.
package com.qualara.sdk.display;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qualara.sdk.NoAdReason;

/**
 * A display ad (banner or interstitial). The stand-in has no ad server: requestNewAd announces the
 * request and then, on the main thread, reports noAd, so the view stays empty and showAsTakeover
 * has nothing to show. cancel drops a pending request.
 */
public class RhythmDisplayAdView extends FrameLayout {
    private final AdUnit adUnit;
    private final DisplayAdPlacement placement;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdEventListener adEventListener;
    private String mediaType;
    private Runnable pendingRequest;
    private boolean adReady;

    public RhythmDisplayAdView(Activity activity, AdUnit adUnit, DisplayAdPlacement placement) {
        super(activity);
        this.adUnit = adUnit;
        this.placement = placement;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void requestNewAd() {
        cancel();
        adReady = false;
        pendingRequest = new Runnable() {
            @Override
            public void run() {
                pendingRequest = null;
                AdEventListener listener = adEventListener;
                if (listener != null) {
                    listener.onWillRequestAd(RhythmDisplayAdView.this);
                    listener.onNoAdReceived(RhythmDisplayAdView.this, NoAdReason.noAd);
                }
            }
        };
        mainHandler.post(pendingRequest);
    }

    public void cancel() {
        if (pendingRequest != null) {
            mainHandler.removeCallbacks(pendingRequest);
            pendingRequest = null;
        }
    }

    /**
     * Shows the loaded interstitial full screen; with none loaded nothing happens.
     */
    public void showAsTakeover() {
        if (!adReady) {
            return;
        }
        adReady = false;
        AdEventListener listener = adEventListener;
        if (listener != null) {
            listener.didPresentInterstitial(this);
            listener.didDismissInterstitial(this);
        }
    }
}
