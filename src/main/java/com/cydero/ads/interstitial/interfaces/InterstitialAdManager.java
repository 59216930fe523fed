/*
 * App-facing interstitial contract: load, then show once the load has reported ready.
 * Implementations also receive lifecycle events through the callbacks this interface extends.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;

public interface InterstitialAdManager extends Application.ActivityLifecycleCallbacks {
    void loadInterstitialAd(Activity activity, InterstitialLoadListener listener);

    void showInterstitialAd(Activity activity, InterstitialShowListener listener);
}
