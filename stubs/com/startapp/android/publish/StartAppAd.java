// Stand-in for the StartApp SDK (the real SDK is not available): only the members this program uses.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial. The stand-in has no ad server: loadAd fails on the main thread with a no-fill
 * message, so the ad is never ready and showAd shows nothing.
 */
public class StartAppAd extends Ad {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(final AdEventListener listener) {
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                errorMessage = "No fill";
                if (listener != null) {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the loaded ad; returns false (and calls nothing) when none is ready.
     */
    public boolean showAd(AdDisplayListener listener) {
        if (!ready) {
            return false;
        }
        ready = false;
        if (listener != null) {
            listener.adDisplayed(this);
            listener.adHidden(this);
        }
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
