// Stand-in for the AppLovin SDK (the real SDK is not available): only the members this program uses.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads ads. The stand-in has no ad server: every request ends, on the main thread, in
 * failedToReceiveAd with the no-fill code, and nothing is ever preloaded.
 */
public class AppLovinAdService {
    /** AppLovin's "no fill" error code. */
    public static final int NO_FILL = 204;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }

    public boolean hasPreloadedAd(AppLovinAdSize size) {
        return false;
    }
}
