/*
 * Events from the medrect dialog: shown, dismissed, and remove-ads tapped.
 */
package com.cydero.ads.interstitial.medrect;

public interface MedrectFragmentListener {
    void onShown();

    void onDismissed();

    void onRemoveAdsClicked();
}
