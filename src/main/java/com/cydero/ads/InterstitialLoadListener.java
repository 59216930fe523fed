/*
 * Told whether an interstitial load succeeded or failed.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialLoadListener {
    void onInterstitialReady();

    void onFailure(AdFailureReason reason);
}
