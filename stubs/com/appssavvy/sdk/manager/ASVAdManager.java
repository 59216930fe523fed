// Stand-in for the AppsSavvy SDK (the real SDK is not available): only the members this program uses.
package com.appssavvy.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appssavvy.sdk.utils.ASVAdListener;

/**
 * Fetches and opens an ad from the JSON configuration given to init. The stand-in has no ad
 * server: init announces the fetch and then, on the main thread, reports that no ad was received.
 */
public class ASVAdManager {
    private final Context context;
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ASVAdListener listener;

    public ASVAdManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void setAdListener(ASVAdListener listener) {
        this.listener = listener;
    }

    public void init(String configurationJson) {
        final ASVAdListener l = listener;
        if (l == null) {
            return;
        }
        l.attemptingToFetchAd("Fetching ad");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.failedToReceiveAd("No fill");
            }
        });
    }
}
