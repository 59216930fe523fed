/*
 * Contract met by each interstitial network or mediator: load and show with listeners, drop a
 * loaded ad, tell registered listeners when it does, and name its AdNetwork.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface InterstitialAdProvider extends Application.ActivityLifecycleCallbacks {
    void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener);

    void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener);

    void invalidateInterstitial();

    void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener);

    AdNetwork network();
}
