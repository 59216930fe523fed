// Stand-in for the Facebook Audience Network SDK (the real SDK is not available): only the members this program uses.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A video interstitial for one placement. The stand-in has no ad server: loadAd fails on the main
 * thread with NO_FILL, so there is never an ad to start.
 */
public class Interstitial {
    private final Context context;
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;
    private boolean loaded;
    private boolean destroyed;

    public Interstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdError(Interstitial.this, AdErrorEvent.NO_FILL);
                }
            }
        });
    }

    /**
     * Plays the loaded ad; with none loaded nothing happens.
     */
    public void startAd() {
        if (destroyed || !loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdStarted(this);
            listener.onAdStopped(this);
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
