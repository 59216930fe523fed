package com.cydero.ads.offerwall.interfaces;

import android.app.Application;

/**
 * Picks the provider that loads and shows the offer wall, and passes lifecycle events on to it.
 */
public interface OfferWallMediator extends OfferWallProvider, Application.ActivityLifecycleCallbacks {
}
