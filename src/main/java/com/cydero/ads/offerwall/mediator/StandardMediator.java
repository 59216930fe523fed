/*
 * Serves offer wall loads and shows from the Tapjoy provider held by Providers, and forwards each
 * activity lifecycle event to that provider. Load and show call getTapjoy unconditionally.
 * Lifecycle callbacks go through existingProvider, which calls getTapjoy only after
 * isTapjoyInitialized returns true.
 */
package com.cydero.ads.offerwall.mediator;

import android.app.Activity;
import android.os.Bundle;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.offerwall.interfaces.OfferWallMediator;
import com.cydero.ads.offerwall.interfaces.OfferWallProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;

/**
 * Serves the offer wall from Tapjoy, the one offer wall network. Lifecycle events reach Tapjoy
 * only once its provider exists.
 */
public class StandardMediator implements OfferWallMediator {

    /**
     * Subclasses can override this to serve the offer wall from another provider. Load and show
     * both go through it, but the lifecycle callbacks do not.
     */
    protected OfferWallProvider getProvider(Activity activity) {
        return Providers.getInstance().getTapjoy(activity);
    }

    @Override
    public void loadOfferWall(Activity activity, OfferWallProviderLoadListener listener) {
        getProvider(activity).loadOfferWall(activity, listener);
    }

    @Override
    public void showOfferWall(Activity activity, OfferWallProviderShowListener listener) {
        getProvider(activity).showOfferWall(activity, listener);
    }

    /**
     * Returns null instead of calling getTapjoy while Tapjoy is not initialized, so a lifecycle
     * event that arrives early never reaches getTapjoy.
     */
    private TapjoyProvider existingProvider(Activity activity) {
        Providers providers = Providers.getInstance();
        return providers.isTapjoyInitialized() ? providers.getTapjoy(activity) : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The same null check guards all seven callbacks. An event that arrives before Tapjoy is
        // initialized is dropped, not queued, so Tapjoy never sees it later.
        TapjoyProvider provider = existingProvider(activity);
        if (provider != null) {
            provider.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        TapjoyProvider provider = existingProvider(activity);
        if (provider != null) {
            provider.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TapjoyProvider provider = existingProvider(activity);
        if (provider != null) {
            provider.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TapjoyProvider provider = existingProvider(activity);
        if (provider != null) {
            provider.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TapjoyProvider provider = existingProvider(activity);
        if (provider != null) {
            provider.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        TapjoyProvider provider = existingProvider(activity);
        if (provider != null) {
            provider.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        TapjoyProvider provider = existingProvider(activity);
        if (provider != null) {
            provider.onActivityDestroyed(activity);
        }
    }
}
