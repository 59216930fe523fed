/*
 * Base for interstitial adapters. Each lifecycle method here only logs an event tagged with the
 * adapter type and the subclass's tag; subclasses call super and then do the network-specific
 * work. Results are reported through `onSuccess` and `onFailure` to a listener. The default
 * listener only logs, and InterstitialManager replaces it with its own shared listener.
 */
package com.renvifen.core.ads.interstitial.adapter;

import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.ads.interstitial.InterstitialManager;

public abstract class BaseInterstitialAdapter {
    private static String TAG = BaseInterstitialAdapter.class.getCanonicalName();
    private static String SUPER = "super";

    /**
     * Subclasses supply the tag used on every event they log.
     */
    public abstract String getTAG();
    /**
     * Null until `setAdapterType` is called. Until then, events carry a null type and `toString`
     * returns "null".
     */
    private AdapterType adapterType = null;
    private AdEvent.Listener mListener = new AdEvent.Listener() {
        @Override
        public void onSuccess() {
            analytics(AdEvent.Stage.SHOW, "success");
        }

        @Override
        public void onFailure() {
            analytics(AdEvent.Stage.UNKNOWN, "fail");
        }
    };

    public void init() {
        analytics(AdEvent.Stage.INIT, SUPER + ".init");
    }

    public void loadInterstitial() {
        analytics(AdEvent.Stage.LOAD, SUPER + ".loadInterstitial");
    }

    public void showInterstitial() {
        analytics(AdEvent.Stage.SHOW, SUPER + ".showInterstitial");
    }

    public void cache() {
        analytics(AdEvent.Stage.CACHE, SUPER + ".cacheAd");
    }

    public void invalidate() {
        analytics(AdEvent.Stage.INVALIDATE, SUPER + ".invalidate");
    }

    public AdapterType getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(AdapterType adapterType) {
        this.adapterType = adapterType;
    }

    /**
     * Replaces the default logging-only listener. InterstitialManager passes its shared listener
     * here.
     */
    public void setAdEventListener(AdEvent.Listener listener) {
        mListener = listener;
    }

    /**
     * Subclasses call `onSuccess` and `onFailure` to report a result; both forward to the current
     * listener.
     */
    public void onSuccess() {
        mListener.onSuccess();
    }

    public void onFailure() {
        mListener.onFailure();
    }

    /**
     * Logs through InterstitialManager's static `logAdEvent`.
     */
    protected void analytics(AdEvent.Stage stage, String event) {
        InterstitialManager.logAdEvent(new AdEvent(adapterType, stage, event, getTAG()));
    }

    @Override
    public String toString() {
        return adapterType == null ? "null" : adapterType.toString();
    }
}
