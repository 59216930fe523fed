/*
 * Gives the contextual ad interface an implementation whose load and show never reach a network.
 * The base class supplies empty lifecycle callbacks, so registering it with the application has no
 * effect.
 */
package com.cydero.ads.contextualAd.impls;

import android.app.Activity;

import com.cydero.ads.ContextualAdLoadListener;
import com.cydero.ads.ContextualAdShowListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Used when contextual ads are off in the config: every load and show fails at once.
 */
public class ContextualAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements ContextualAdManager {
    @Override
    public void loadContextualAd(Activity activity, String context, ContextualAdLoadListener listener) {
        // The activity is never read, so even a null one gets SYSTEM_UNINITIALIZED rather than
        // NO_ACTIVITY.
        listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED, context);
    }

    @Override
    public void showContextualAd(Activity activity, String context, ContextualAdShowListener listener) {
        listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED, context);
    }
}
