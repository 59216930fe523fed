// Stand-in for the Greystripe SDK (the real SDK is not available): only the members this program uses.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty banner view. refresh fails on the main thread with NO_AD, as the stand-in has no ad
 * server.
 */
public class GSMobileBannerAdView extends FrameLayout implements GSAd {
    private final String appId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();

    public GSMobileBannerAdView(Context context, String appId) {
        super(context);
        this.appId = appId;
    }

    public void addListener(GSAdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (GSAdListener listener : new ArrayList<GSAdListener>(listeners)) {
                    listener.onFailedToFetchAd(GSMobileBannerAdView.this, GSAdErrorCode.NO_AD);
                }
            }
        });
    }
}
