/*
 * Told when an interstitial shows, finishes, or fails to show.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialShowListener {
    void onInterstitialShown();

    void onInterstitialFinished();

    void onFailure(AdFailureReason reason);
}
