// Stand-in for the Greystripe SDK (the real SDK is not available): only the members this program uses.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen ad. The stand-in has no ad server: fetch fails on the main thread with NO_AD, so
 * the ad is never ready and display shows nothing.
 */
public class GSFullscreenAd implements GSAd {
    private final Context context;
    private final String appId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();
    private boolean ready;

    public GSFullscreenAd(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void addListener(GSAdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void fetch() {
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (GSAdListener listener : new ArrayList<GSAdListener>(listeners)) {
                    listener.onFailedToFetchAd(GSFullscreenAd.this, GSAdErrorCode.NO_AD);
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Shows the fetched ad; with none ready nothing happens.
     */
    public void display() {
        if (!ready) {
            return;
        }
        ready = false;
        for (GSAdListener listener : new ArrayList<GSAdListener>(listeners)) {
            listener.onAdDismissal(this);
        }
    }
}
