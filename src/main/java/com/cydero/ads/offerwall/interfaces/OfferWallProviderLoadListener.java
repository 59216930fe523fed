/*
 * Told whether an offer wall load became ready or failed, and why.
 */
package com.cydero.ads.offerwall.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface OfferWallProviderLoadListener {
    void onOfferWallReady();

    void onFailure(AdFailureReason reason);
}
