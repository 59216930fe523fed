/*
 * Told whether the offer wall is ready or failed to load.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface OfferWallLoadListener {
    void onOfferWallReady();

    void onFailure(AdFailureReason reason);
}
