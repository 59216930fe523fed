package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;

/**
 * An interstitial provider that can also load with a config other than its own.
 */
public interface ConfigurableInterstitialAdProvider<T> extends InterstitialAdProvider {
    void loadInterstitialAd(Activity activity, T config, InterstitialProviderLoadListener listener);
}
