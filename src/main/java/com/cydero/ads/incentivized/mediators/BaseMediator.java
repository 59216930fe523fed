/*
 * Mediates incentivized ads over an ordered providers list that subclasses fill; nothing here adds
 * to it. A load walks the list in order until one provider reports ready, and that provider is
 * queued in readyProviders for the next show. A show takes the provider at the front of that queue
 * and wraps the caller's listener, so each callback is forwarded and also posted as an analytics
 * event tagged with that provider's network. Activity lifecycle events are forwarded to every
 * provider, and invalidation resets every provider, empties the queue and notifies the registered
 * listeners.
 */
package com.cydero.ads.incentivized.mediators;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cydero.ads.incentivized.interfaces.IncentivizedAdMediator;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseMediator implements IncentivizedAdMediator {

    /**
     * Listeners told when this mediator is invalidated; registration skips duplicates, so each is
     * called once per invalidation.
     */
    private final List<IncentivizedInvalidationListener> incentivizedInvalidationListeners;

    /**
     * Queue of providers that reported a loaded ad, in the order they became ready; a show takes
     * from the front, so the earliest to load is shown first.
     */
    protected final List<IncentivizedAdProvider> readyProviders;
    /**
     * Providers in priority order; a load tries index 0 first.
     */
    protected final List<IncentivizedAdProvider> providers;

    public BaseMediator() {
        incentivizedInvalidationListeners = new ArrayList<>();
        readyProviders = new ArrayList<>();
        providers = new ArrayList<>();
    }

    @Override
    public void loadIncentivized(Activity activity, final IncentivizedProviderLoadListener listener) {
        // A fresh iterator per call, so each load restarts the waterfall from the top of the list.
        loadAdForProvider(providers.iterator(), activity, listener);
    }

    @Override
    public void showIncentivized(Activity activity, final IncentivizedProviderShowListener listener) {
        if (!readyProviders.isEmpty()) {
            // The provider leaves the queue before its show starts, so a failed show still uses it
            // up; within this class it only returns after a later load reports it ready again.
            final IncentivizedAdProvider provider = readyProviders.remove(0);
            provider.showIncentivized(activity, new IncentivizedProviderShowListener() {
                @Override
                public void onIncentivizedAdShown() {
                    listener.onIncentivizedAdShown();
                    // A shown ad posts both a display and an impression event.
                    postEvent(EventType.AD_DISPLAYED, AdFailureReason.NONE, provider.network());
                    postEvent(EventType.AD_IMPRESSION, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onIncentivizedAdFinished() {
                    listener.onIncentivizedAdFinished();
                    postEvent(EventType.AD_DISMISSED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onReward(boolean rewarded) {
                    listener.onReward(rewarded);
                }

                @Override
                public void onRemoveAds(Context context) {
                    listener.onRemoveAds(context);
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    listener.onFailure(reason);
                    postEvent(EventType.AD_DISPLAY_FAILED, reason, provider.network());
                }
            });

        } else {
            // With nothing queued the caller fails at once; no load is attempted here.
            listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
        }
    }

    /**
     * Recursive waterfall: each provider's failure callback advances the shared iterator to the
     * next one, and running out of providers reports NO_AD_AVAILABLE. Example with providers [A,
     * B] where A fails: A's request event, then B's request event, then A's failure event, because
     * the next attempt starts before the failure is posted.
     */
    private void loadAdForProvider(final Iterator<IncentivizedAdProvider> iterator,
                                   final Activity activity,
                                   final IncentivizedProviderLoadListener callbacks) {
        if (iterator.hasNext()) {
            final IncentivizedAdProvider provider = iterator.next();
            postEvent(EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE, provider.network());
            provider.loadIncentivized(activity, new IncentivizedProviderLoadListener() {
                @Override
                public void onIncentivizedReady() {
                    // The check keeps a provider that loads again before being shown from being
                    // queued twice.
                    if (!readyProviders.contains(provider)) {
                        readyProviders.add(provider);
                    }
                    // The first success ends the waterfall; later providers are not asked.
                    callbacks.onIncentivizedReady();
                    postEvent(EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    loadAdForProvider(iterator, activity, callbacks);
                    postEvent(EventType.AD_LOAD_FAILED, reason, provider.network());
                }
            });
        } else {
            callbacks.onFailure(AdFailureReason.NO_AD_AVAILABLE);
        }
    }

    @Override
    public boolean isIncentivizedReady() {
        // Asks the providers themselves, not the readyProviders queue, so the answer can differ
        // from what showIncentivized finds; an empty list gives false.
        for (IncentivizedAdProvider provider : providers) {
            if (provider.isIncentivizedReady()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener) {
        if (!incentivizedInvalidationListeners.contains(listener)) {
            incentivizedInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateIncentivized() {
        // Providers are reset before the queue is emptied, and listeners are notified last,
        // receiving this mediator.
        for (IncentivizedAdProvider provider : providers) {
            provider.invalidateIncentivized();
        }
        readyProviders.clear();

        for (IncentivizedInvalidationListener listener : incentivizedInvalidationListeners) {
            listener.onIncentivizedInvalidated(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each lifecycle callback below is forwarded to the providers in list order.
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityDestroyed(activity);
        }
    }

    @Override
    public AdNetwork network() {
        // The mediator has no network of its own; events carry the network of the provider
        // involved.
        return AdNetwork.None;
    }

    protected void postEvent(EventType eventType, AdFailureReason failureReason, AdNetwork adNetwork) {
        // Every event is tagged as an incentivized ad type, with false as the final flag.
        AdEventManager.postEvent(eventType, failureReason, adNetwork, AdType.INCENTIVIZED, false);
    }

}
