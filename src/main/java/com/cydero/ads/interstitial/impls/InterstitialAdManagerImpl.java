/*
 * Keeps two flags over the mediator that init takes from the Providers singleton. The ready flag
 * is set by a successful load and cleared by a failed load, a show, or the mediator's invalidation
 * callback. The showing flag is set when a show starts and cleared on dismiss or on show failure.
 * init also registers this manager for invalidations, and the mediator becomes its lifecycle
 * target.
 */
package com.cydero.ads.interstitial.impls;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.ForwardingActivityLifecycleCallbacks;

/**
 * Loads and shows interstitials through the MoPub mediator. Only one interstitial shows at a
 * time, and a show needs a load that succeeded and was not invalidated since.
 */
public class InterstitialAdManagerImpl extends ForwardingActivityLifecycleCallbacks
        implements InterstitialAdManager, InterstitialInvalidationListener {

    protected InterstitialAdMediator mediator;
    private boolean ready;
    private boolean showing;

    /**
     * Must run before any load or show, since mediator stays null until then.
     */
    public InterstitialAdManager init(Application application) {
        mediator = Providers.getInstance().getMopubMediator();
        mediator.registerInterstitialInvalidationListener(this);
        return this;
    }

    @Override
    public void loadInterstitialAd(Activity activity, final InterstitialLoadListener listener) {
        // Loads are refused while an interstitial is on screen, not only shows, so the ready flag
        // cannot change in the middle of a show.
        if (showing) {
            listener.onFailure(AdFailureReason.INTERSTITIAL_ALREADY_DISPLAYING);
        } else if (activity == null) {
            listener.onFailure(AdFailureReason.NO_ACTIVITY);
        } else {
            // Cleared before the request, so an interstitial loaded earlier cannot be shown while
            // the new load is pending.
            ready = false;
            mediator.loadInterstitialAd(activity, new InterstitialProviderLoadListener() {
                @Override
                public void onInterstitialReady() {
                    ready = true;
                    listener.onInterstitialReady();
                }

                @Override
                public void onInterstitialLoadFailure(AdFailureReason reason) {
                    ready = false;
                    listener.onFailure(reason);
                }
            });
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, final InterstitialShowListener listener) {
        if (showing) {
            listener.onFailure(AdFailureReason.INTERSTITIAL_ALREADY_DISPLAYING);
        } else if (activity == null) {
            listener.onFailure(AdFailureReason.NO_ACTIVITY);
        } else if (!ready) {
            // Example: a load succeeds, then the mediator invalidates it; ready is now false, so
            // this branch answers NO_AD_READY without reaching the mediator.
            listener.onFailure(AdFailureReason.NO_AD_READY);
        } else {
            // A loaded interstitial backs one show.
            ready = false;
            // Set before calling the mediator, so a load or show made from inside its callbacks is
            // refused with INTERSTITIAL_ALREADY_DISPLAYING.
            showing = true;
            mediator.showInterstitialAd(activity, new InterstitialProviderShowListener() {
                @Override
                public void onInterstitialShown() {
                    listener.onInterstitialShown();
                }

                @Override
                public void onInterstitialClicked() {
                }

                @Override
                public void onInterstitialDismissed() {
                    // Cleared before the app is told, so the listener can start the next load from
                    // inside onInterstitialFinished.
                    showing = false;
                    listener.onInterstitialFinished();
                }

                @Override
                public void onInterstitialShowFailure(AdFailureReason reason) {
                    showing = false;
                    listener.onFailure(reason);
                }
            });
        }
    }

    @Override
    public void onInterstitialInvalidated(InterstitialAdProvider provider) {
        // Only ready is reset; an interstitial already on screen keeps showing true until its own
        // dismiss or failure.
        ready = false;
    }

    @Override
    protected Application.ActivityLifecycleCallbacks lifecycleTarget() {
        return mediator;
    }
}
