// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A full-screen ad for one ad unit. The stand-in has no ad server: load ends in no fill on the
 * main thread (onInterstitialFailed with NO_FILL, and OnInterstitialFailed for the older
 * listener), so the interstitial is never ready and show shows nothing.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /** The listener of the older interstitial API. */
    public interface MoPubInterstitialListener {
        void OnInterstitialLoaded();

        void OnInterstitialFailed();
    }

    private final Activity activity;
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener interstitialAdListener;
    private MoPubInterstitialListener listener;
    private String keywords;
    private Map<String, Object> localExtras = new HashMap<String, Object>();
    private MoPubView.LocationAwareness locationAwareness = MoPubView.LocationAwareness.LOCATION_AWARENESS_NORMAL;
    private boolean testing;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocalExtras(Map<String, Object> extras) {
        this.localExtras = extras != null ? new HashMap<String, Object>(extras) : new HashMap<String, Object>();
    }

    public void setLocationAwareness(MoPubView.LocationAwareness locationAwareness) {
        this.locationAwareness = locationAwareness;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    public void setListener(MoPubInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (destroyed) {
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
                if (listener != null) {
                    listener.OnInterstitialFailed();
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /**
     * Shows the loaded ad; returns false (and calls nothing) when none is ready.
     */
    public boolean show() {
        if (!isReady()) {
            return false;
        }
        ready = false;
        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialShown(this);
            interstitialAdListener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        interstitialAdListener = null;
        listener = null;
    }
}
