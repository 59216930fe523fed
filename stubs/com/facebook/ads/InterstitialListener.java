// Stand-in for the Facebook Audience Network SDK (the real SDK is not available): only the members this program uses.
package com.facebook.ads;

public interface InterstitialListener {
    void onAdLoaded(Interstitial interstitial);

    void onAdError(Interstitial interstitial, AdErrorEvent error);

    void onAdStarted(Interstitial interstitial);

    void onAdStopped(Interstitial interstitial);

    void onAdImpression(Interstitial interstitial);

    void onAdClickThrough(Interstitial interstitial, String url, boolean opened);
}
