/*
 * Told when the offer wall appears, when it closes, or why showing it failed.
 */
package com.cydero.ads.offerwall.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface OfferWallProviderShowListener {
    void onOfferWallShown();

    void onOfferWallFinished();

    void onFailure(AdFailureReason reason);
}
