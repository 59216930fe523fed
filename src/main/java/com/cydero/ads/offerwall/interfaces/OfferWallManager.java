/*
 * Contract for loading and showing the offer wall for an activity through listener callbacks.
 * Implementations also receive activity lifecycle events.
 */
package com.cydero.ads.offerwall.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;

public interface OfferWallManager extends Application.ActivityLifecycleCallbacks {
    void loadOfferWall(Activity activity, OfferWallLoadListener listener);

    void showOfferWall(Activity activity, OfferWallShowListener listener);
}
