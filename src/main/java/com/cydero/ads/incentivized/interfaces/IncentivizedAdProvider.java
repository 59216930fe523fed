/*
 * Per-network contract for incentivized ads: load, show, readiness check, invalidation, a network
 * tag for analytics and invalidation listener registration. It extends activity lifecycle
 * callbacks so a mediator can forward lifecycle events to each provider.
 */
package com.cydero.ads.incentivized.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface IncentivizedAdProvider extends Application.ActivityLifecycleCallbacks {
    void loadIncentivized(Activity activity, IncentivizedProviderLoadListener loadListener);

    void showIncentivized(Activity activity, IncentivizedProviderShowListener showListener);

    boolean isIncentivizedReady();

    void invalidateIncentivized();

    AdNetwork network();

    void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener invalidationListener);

}
