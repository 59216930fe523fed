// Stand-in for the AdColony SDK (the real SDK is not available): only the members this program uses.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

/**
 * A video ad for one zone. No zone has an ad here, so no views are available and show ends, on the
 * main thread, in an attempt that was not shown because of no fill.
 */
public class AdColonyVideoAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public int getAvailableViews() {
        return 0;
    }

    public void show() {
        shown = false;
        noFill = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
                }
            }
        });
    }
}
