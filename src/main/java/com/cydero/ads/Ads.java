/*
 * Keeps the ads system's state in static fields and hands every load and show request to the
 * single AdManager made in init. init builds, in order, the keyword store, the config, the network
 * providers, an analytics listener and the manager. It then registers lifecycle callbacks whose
 * target is that manager and which also track the current activity. Request methods check the
 * manager first and answer the listener when it is missing; loadIncentivizedAd has no listener and
 * simply returns.
 */
package com.cydero.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.impls.AdManagerConfigImpl;
import com.cydero.ads.manager.impls.AdManagerImpl;
import com.cydero.ads.manager.interfaces.AdManager;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.noop.NoOpIncentivizedLoadListener;
import com.cydero.ads.utils.ForwardingActivityLifecycleCallbacks;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.analytics.TitanEventListener;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreImpl;
import com.cydero.ads.utils.logging.AdLog;

import java.lang.ref.WeakReference;

/**
 * Static front of the ads system. init() reads the config from the app's resources, builds the
 * per-format managers and follows the activity lifecycle, so loads and shows run against the
 * activity in front. Calls made before init() fail with SYSTEM_UNINITIALIZED.
 */
public class Ads {

    /**
     * Doubles as the init guard: it is non-null once init has run.
     */
    private static Application application;
    private static boolean isDebug;
    private static AdManagerConfig config;
    private static KeywordStore keywordStore;
    /**
     * Null until init finishes; every request method tests it.
     */
    private static AdManager adManager;
    /**
     * Weak so this static field never keeps a finished activity alive; it starts empty, so
     * getCurrentActivity returns null before any activity is seen.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    private static String gcmSenderId;
    /**
     * Set when an incentivized load was asked for with no activity; the load runs once one
     * resumes.
     */
    private static boolean incentivizedLoadPending;

    /**
     * Only the first call has an effect.
     */
    public static void init(Application application, boolean isDebug) {
        // Later calls return here, so their application and isDebug arguments are ignored.
        if (Ads.application != null) {
            return;
        }
        Ads.application = application;
        Ads.isDebug = isDebug;
        // The store and config come before Providers and the manager, which are both given them.
        keywordStore = KeywordStoreImpl.getStore(application);
        config = AdManagerConfigImpl.fromResources(application, isDebug);
        Providers.init(application, config, keywordStore);
        AdEventManager.addEventListener(new TitanEventListener());
        adManager = new AdManagerImpl().init(application, config, keywordStore);
        // Registered last, after adManager is set, since lifecycleTarget reads that field.
        application.registerActivityLifecycleCallbacks(new ForwardingActivityLifecycleCallbacks() {
            @Override
            protected Application.ActivityLifecycleCallbacks lifecycleTarget() {
                return adManager;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Also recorded on create, so a request made before the first resume gets this
                // activity.
                currentActivity = new WeakReference<Activity>(activity);
                super.onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<Activity>(activity);
                // The superclass call runs before any pending load starts.
                super.onActivityResumed(activity);
                if (incentivizedLoadPending) {
                    // Cleared first; currentActivity is already this activity, so the call loads
                    // now instead of setting the flag again.
                    incentivizedLoadPending = false;
                    loadIncentivizedAd();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                // Only the current activity is forgotten; destroying an older activity after a
                // newer one has resumed leaves the newer one in place.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<Activity>(null);
                }
            }
        });
    }

    /**
     * Works before init, since it only switches AdLog.
     */
    public static void enableLogging(boolean enabled) {
        AdLog.setEnabled(enabled);
    }

    public static void setGcmSenderId(String senderId) {
        gcmSenderId = senderId;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean getIsDebug() {
        return isDebug;
    }

    public static AdManagerConfig getConfig() {
        return config;
    }

    public static KeywordStore getKeywordStore() {
        return keywordStore;
    }

    /**
     * The activity last created or resumed, until it is destroyed; null when there is none.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void placeBannerAd(Activity activity, FrameLayout frameLayout, BannerListener listener) {
        if (adManager == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else {
            // Banners use the caller's activity, not the tracked current one.
            adManager.placeBannerAd(activity, frameLayout, listener);
        }
    }

    public static void loadInterstitialAd(InterstitialLoadListener listener) {
        if (adManager == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else {
            // Passes the tracked activity, which is null when none was created or the last one was
            // destroyed.
            adManager.loadInterstitialAd(getCurrentActivity(), listener);
        }
    }

    public static void showInterstitialAd(InterstitialShowListener listener) {
        if (adManager == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else {
            adManager.showInterstitialAd(getCurrentActivity(), listener);
        }
    }

    public static void loadContextualAd(String placement, ContextualAdLoadListener listener) {
        if (adManager == null) {
            // Contextual failures also carry the placement, so one listener can tell several
            // placements apart.
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED, placement);
        } else {
            adManager.loadContextualAd(getCurrentActivity(), placement, listener);
        }
    }

    public static void showContextualAd(String placement, ContextualAdShowListener listener) {
        if (adManager == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED, placement);
        } else {
            adManager.showContextualAd(getCurrentActivity(), placement, listener);
        }
    }

    /**
     * Loads a rewarded video for a later show. With no activity yet, the load waits for the next
     * one to resume.
     */
    public static void loadIncentivizedAd() {
        if (adManager == null) {
            // With no listener to tell, a call before init is dropped and no load is queued.
            return;
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            incentivizedLoadPending = true;
        } else {
            // Nobody is told of this load's result; isIncentivizedAvailable is how callers here
            // can check it.
            adManager.loadIncentivizedAd(activity, new NoOpIncentivizedLoadListener());
        }
    }

    public static void showIncentivizedAd(IncentivizedShowListener listener) {
        if (adManager == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else {
            adManager.showIncentivizedAd(getCurrentActivity(), listener);
        }
    }

    public static boolean isIncentivizedAvailable() {
        // Returns false before init instead of failing.
        return adManager != null && adManager.isIncentivizedAvailable();
    }

    public static void loadOfferWall(OfferWallLoadListener listener) {
        if (adManager == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else {
            adManager.loadOfferWall(getCurrentActivity(), listener);
        }
    }

    public static void showOfferWall(OfferWallShowListener listener) {
        if (adManager == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        } else {
            adManager.showOfferWall(getCurrentActivity(), listener);
        }
    }
}
