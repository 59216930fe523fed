/*
 * Passes app-facing contextual ad calls to a ContextualAdProvider looked up on each call from the
 * Providers singleton. Each load or show first answers a null activity with NO_ACTIVITY. Otherwise
 * it wraps the caller's listener in a provider listener that passes every callback straight
 * through. No state is kept between calls, so this class adds no rule about call order; any such
 * rule is the provider's.
 */
package com.cydero.ads.contextualAd.impls;

import android.app.Activity;

import com.cydero.ads.ContextualAdLoadListener;
import com.cydero.ads.ContextualAdShowListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdManager;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProvider;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderLoadListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Loads and shows ads for named placements through Tapjoy, the network that serves them. Tapjoy
 * gets its lifecycle events from the other managers, so none are forwarded here.
 */
public class ContextualAdManagerImpl extends EmptyActivityLifecycleCallbacks implements ContextualAdManager {

    /**
     * There is nothing to set up; it returns this so that creation and init can be chained.
     */
    public ContextualAdManager init() {
        return this;
    }

    /**
     * Protected so a subclass can supply another provider; it is called again on every load and
     * show, and the result is not cached here.
     */
    protected ContextualAdProvider getProvider(Activity activity) {
        return Providers.getInstance().getTapjoy(activity);
    }

    @Override
    public void loadContextualAd(Activity activity, String context, final ContextualAdLoadListener listener) {
        if (activity == null) {
            listener.onFailure(AdFailureReason.NO_ACTIVITY, context);
            return;
        }
        // The callbacks carry the provider's placement, not the caller's context string. A
        // listener that matches results by name therefore depends on the provider reporting the
        // same string.
        getProvider(activity).loadContextualAd(activity, context, new ContextualAdProviderLoadListener() {
            @Override
            public void onContextualAdReady(String placement) {
                listener.onContextualAdReady(placement);
            }

            @Override
            public void onFailure(AdFailureReason reason, String placement) {
                listener.onFailure(reason, placement);
            }
        });
    }

    @Override
    public void showContextualAd(Activity activity, String context, final ContextualAdShowListener listener) {
        if (activity == null) {
            listener.onFailure(AdFailureReason.NO_ACTIVITY, context);
            return;
        }
        getProvider(activity).showContextualAd(activity, context, new ContextualAdProviderShowListener() {
            @Override
            public void onContextualAdShowing(String placement) {
                listener.onContextualAdShowing(placement);
            }

            @Override
            public void onContextualAdDismissed(String placement) {
                listener.onContextualAdDismissed(placement);
            }

            @Override
            public void onFailure(AdFailureReason reason, String placement) {
                listener.onFailure(reason, placement);
            }
        });
    }
}
