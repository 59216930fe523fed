/*
 * One network's offer wall, loaded and then shown for an activity, each step reporting to its own
 * listener.
 */
package com.cydero.ads.offerwall.interfaces;

import android.app.Activity;

public interface OfferWallProvider {
    void loadOfferWall(Activity activity, OfferWallProviderLoadListener listener);

    void showOfferWall(Activity activity, OfferWallProviderShowListener listener);
}
