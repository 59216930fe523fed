/*
 * Adapts the static Chartboost SDK to the InterstitialAdProvider contract. The constructor starts
 * the SDK with the config credentials, turns off automatic caching and installs a delegate whose
 * callbacks forward to the public on... methods. loadInterstitialAd asks the SDK to cache an
 * interstitial at the "Default" location and queues the load listener until the cache succeeds or
 * fails. showInterstitialAd shows only an ad the SDK reports as cached at that same location, and
 * keeps the show listener until a dismiss or close callback. Activity lifecycle callbacks are
 * passed on to the SDK's method for the same stage.
 */
package com.cydero.ads.networks.chartboost;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.enums.AdNetwork;

import java.util.ArrayList;
import java.util.List;

public class ChartboostProvider extends EmptyActivityLifecycleCallbacks implements InterstitialAdProvider {

    // ProviderLoadListener
    private List<InterstitialProviderLoadListener> loadListeners = new ArrayList<InterstitialProviderLoadListener>();
    // ProviderShowListener
    private List<InterstitialProviderShowListener> showListeners = new ArrayList<InterstitialProviderShowListener>();

    private final ChartboostConfig config;

    /**
     * Each listener is registered at most once and is never removed; every one is told on each
     * invalidateInterstitial call.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<InterstitialInvalidationListener>();

    public ChartboostProvider(final Activity activity, final ChartboostConfig config) {
        this.config = config;

        // These calls go to static SDK state rather than to this instance, using the activity
        // given at construction.
        Chartboost.startWithAppId(activity, config.appId, config.appSignature);
        // With automatic caching off, loading happens through the cacheInterstitial call in
        // loadInterstitialAd.
        Chartboost.setAutoCacheAds(false);

        // Each callback first runs the base delegate method and logs, then forwards to this
        // provider. The location argument is ignored, so every callback is treated as belonging to
        // the "Default" location.
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCacheInterstitial(String location) {
                super.didCacheInterstitial(location);
                Log.d(getClass().getName(), " CB didCacheInterstitial ....");
                onCacheInterstitial();
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                Log.d(getClass().getName(), " CB didFailToLoadInterstitial ....");
                onFailToLoadInterstitial(error);
            }

            @Override
            public void didDismissInterstitial(String location) {
                super.didDismissInterstitial(location);
                Log.d(getClass().getName(), " CB didDismissInterstitial ....");
                onDismissInterstitial();
            }

            @Override
            public void didCloseInterstitial(String location) {
                super.didCloseInterstitial(location);
                Log.d(getClass().getName(), " CB didCloseInterstitial ....");
                onCloseInterstitial();
            }

            @Override
            public void didDisplayInterstitial(String location) {
                super.didDisplayInterstitial(location);
                Log.d(getClass().getName(), " CB didDisplayInterstitial ....");
                onDisplayInterstitial();
            }

            @Override
            public void didClickInterstitial(String location) {
                super.didClickInterstitial(location);
                Log.d(getClass().getName(), " CB didClickInterstitial ....");
                onDidClickInterstitial();
            }
        });

        // Reports the constructing activity as started, as onActivityStarted does for activities
        // that start later.
        Chartboost.onStart(activity);
    }

    @Override
    public void loadInterstitialAd(final Activity activity, InterstitialProviderLoadListener listener) {
        // Runs SDK onCreate with the activity of every load call, before the cache request.
        Chartboost.onCreate(activity);
        Chartboost.cacheInterstitial("Default");
        Log.d(getClass().getName(), "cache chartboost ...");
        // Queued until the next cache success or failure. If three loads are made before a
        // callback arrives, that one callback answers all three.
        loadListeners.add(listener);
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        // Uses the same "Default" location the load cached. Without a cached ad, the listener
        // fails at once with NO_AD_AVAILABLE and is not kept.
        if (Chartboost.hasInterstitial("Default")) {
            Chartboost.showInterstitial("Default");
            if (listener != null) {
                // Kept until a dismiss or close callback; shown and clicked callbacks reach it in
                // between.
                showListeners.add(listener);
            }
        } else if (listener != null) {
            listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
        }
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateInterstitial() {
        // Passes this provider to each listener. No state in this class changes, and the queued
        // load and show listeners stay.
        for (InterstitialInvalidationListener listener : interstitialInvalidationListeners) {
            listener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.Chartboost;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        Log.d(getClass().getName(), "onActivityStarted chartboost .....");

        Chartboost.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        Chartboost.onResume(activity);
        Log.d(getClass().getName(), "onActivityResumed chartboost .....");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        Chartboost.onPause(activity);
        Log.d(getClass().getName(), "onActivityPaused chartboost .....");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        Chartboost.onStop(activity);
        Log.d(getClass().getName(), "onActivityStopped chartboost .....");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        Chartboost.onDestroy(activity);
        Log.d(getClass().getName(), "onActivityDestroyed chartboost .....");
    }


    public void onCacheInterstitial() {

        // Copying and clearing before notifying means a listener that calls loadInterstitialAd
        // from onInterstitialReady lands in the fresh list and waits for the next callback. It
        // also keeps the loop from iterating a list that is being changed.
        List<InterstitialProviderLoadListener> pending = new ArrayList<InterstitialProviderLoadListener>(loadListeners);
        loadListeners.clear();
        for (InterstitialProviderLoadListener listener : pending) {
            listener.onInterstitialReady();
        }
    }

    public void onFailToLoadInterstitial(CBError.CBImpressionError error) {

        List<InterstitialProviderLoadListener> pending = new ArrayList<InterstitialProviderLoadListener>(loadListeners);
        loadListeners.clear();
        for (InterstitialProviderLoadListener listener : pending) {
            // Only NO_AD_FOUND maps to NO_AD_AVAILABLE; any other impression error value becomes
            // UNSPECIFIED.
            listener.onFailure(error.equals(CBError.CBImpressionError.NO_AD_FOUND) ? AdFailureReason.NO_AD_AVAILABLE : AdFailureReason.UNSPECIFIED);
        }
    }

    public void onDismissInterstitial() {

        // Iterates the live list and clears it only afterwards, so every kept listener hears the
        // dismissal once.
        for (InterstitialProviderShowListener listener : showListeners) {
            listener.onInterstitialDismissed();
        }
        showListeners.clear();
    }

    /**
     * Close and dismiss both notify and then clear the show listeners. If both arrive for one ad,
     * the second finds the list empty and does nothing.
     */
    public void onCloseInterstitial() {
        onDismissInterstitial();
    }

    public void onDisplayInterstitial() {

        // The list is not cleared here, so the same listeners still receive the later dismissal.
        for (InterstitialProviderShowListener listener : showListeners) {
            listener.onInterstitialShown();
        }
    }

    public void onDidClickInterstitial() {
        // Each click callback reaches every show listener still kept, so repeated clicks are
        // reported repeatedly.
        for (InterstitialProviderShowListener listener : showListeners) {
            listener.onInterstitialClicked();
        }
    }
}
