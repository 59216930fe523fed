/*
 * Runs interstitial ads through one shared instance. `init` builds it from an activity, sets up a
 * MoPub view as the mediator and starts the first load. An adapter is picked by its mediator event
 * name, either the name MoPub reports or an explicit override. Each adapter reports back through
 * `adEventListener`, which notifies MoPub and, on success, starts the next load. When MoPub gives
 * up or there is no adapter, `loadFailover` swaps in the MobClixFull adapter. The `isLoaded` and
 * `isAnticipated` flags gate what `loadAd`, `cacheAd` and `showAd` do in turn.
 */
package com.renvifen.core.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.mopub.mobileads.CustomEventListener;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.AdLogManager;
import com.renvifen.core.ads.MoPubKeywords;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.interstitial.adapter.BaseInterstitialAdapter;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.jarcore.ads.controller.AdController;

import java.util.Locale;

/**
 * Implements CustomEventListener so MoPub can hand over the class name of the custom event it
 * picked, through `onCustomEventReceived`.
 */
public class InterstitialManager implements CustomEventListener {
    private static final String TAG = InterstitialManager.class.getCanonicalName();
    private static final String MANAGER = "manager";

    /**
     * Set by `init`. `getInstance` returns null until then, and the adapters and ad activities
     * call `getInstance` directly.
     */
    private static InterstitialManager INST = null;
    public interface AdLogger {
        public void log(String adType, String message);
    }

    private AdLogger adLogger;

    private Context applicationContext = null;
    private BaseInterstitialAdapter adapter;

    /**
     * Only stored, cleared and returned in this class.
     */
    private BaseActivity dialogLaunchContext;

    /**
     * Set by `loadAd` even when no request was sent, and cleared by `showAd`. While it is true,
     * `loadAd` with no override sends no new MoPub request, and `cacheAd` is allowed to cache.
     */
    private boolean isLoaded = false;
    /**
     * When this is non-null, `loadAd` skips MoPub and loads this adapter type directly.
     */
    private AdapterType mediatorOverride = null;

    /**
     * Becomes true once `cacheAd` has cached the current adapter, which blocks further caching
     * until `loadAd` resets it.
     */
    private boolean isAnticipated;
    /**
     * True while the MobClixFull failover adapter is loading. The `onFailover*` callbacks read it
     * to decide whether the result is reported as a normal adapter result.
     */
    private boolean failingOver;

    /**
     * This one listener is given to every adapter, so each adapter's result flows through here.
     */
    private AdEvent.Listener adEventListener = new AdEvent.Listener() {
        @Override
        public void onSuccess() {
            managerAnalytics(AdEvent.Stage.SHOW, "success/" + adapter);
            if (moPubController != null) {
                moPubController.customEventDidLoadAd();
            } else {
                managerAnalytics(AdEvent.Stage.SHOW, "success/mopub_controller_null/" + adapter);
            }

            // Starts the next load at once. It sends a MoPub request only if `showAd` has cleared
            // `isLoaded`; otherwise only an override adapter is reloaded.
            loadAd();
        }

        @Override
        public void onFailure() {
            if (moPubController != null) {
                moPubController.customEventDidFailToLoadAd();
                managerAnalytics(AdEvent.Stage.SHOW, "failure/custom_event_did_fail_to_load_ad/" + adapter);
            } else {
                managerAnalytics(AdEvent.Stage.SHOW, "failure/error_mopubcontroller_null/" + adapter);
            }
            // With no adapter, `cacheAd` does nothing and `showAd` falls back to the failover
            // adapter.
            adapter = null;
        }
    };

    private final MoPubView moPubController;
    private final Activity activity;

    /**
     * A second call replaces the earlier instance and only logs a warning. Adapter setup and the
     * first load run only when ads are enabled.
     */
    public static void init(Activity activity) {
        if (INST != null) {
            INST.managerAnalytics(AdEvent.Stage.UNKNOWN, "warning/interstitialmanager_init_2x");
        }
        INST = new InterstitialManager(activity);

        if (INST.adsEnabled()) {
            // Prepares AdapterType before any adapter is looked up by the first `loadAd`.
            AdapterType.init();

            INST.managerAnalytics(AdEvent.Stage.UNKNOWN, "interstitialmanager_init");

            INST.loadAd();
        }
    }
    public static InterstitialManager getInstance() {
        return INST;
    }

    private InterstitialManager(Activity activity) {
        this.activity = activity;
        applicationContext = activity.getApplicationContext();

        // The MoPub view is always created, but it is configured only when ads are enabled.
        moPubController = new MoPubView(applicationContext);
        if (adsEnabled()) {
            if ("test".equals(Config.MODE)) {
                moPubController.setTesting(true);
            }

            moPubController.setAdUnitId(AdConfig.getCurrentConfiguration().getMopubControllerId());
            moPubController.setCustomEventListener(this);
            // Called when MoPub's mediation fails for good. It logs the failure and falls back to
            // the failover adapter.
            moPubController.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
                @Override
                public void OnAdFailed(MoPubView moPubView) {
                    Application.getAnalytics().log(Analytics.ADS_MOPUB_Failed_Final);
                    String txt = "ADS_MOPUB_Failed_Final";
                    log(txt);
                    managerAnalytics(AdEvent.Stage.UNKNOWN, "on_ad_failed/" + txt);

                    loadFailover();
                }
            });
            // Passes the stored location and the keyword string to MoPub for targeting.
            moPubController.setLocation(new Preferences(true).getLocation());
            moPubController.setKeywords(new MoPubKeywords().toString());
        }
    }

    /**
     * Passing null brings back MoPub's own choice. The change applies on the next `loadAd`.
     */
    public void overrideMediatorWith(AdapterType override) {
        String wbEvent = override == null ? "mediators_choice" : override.toString();

        AdEvent event = new AdEvent(MANAGER, AdEvent.Stage.INIT, "override_mediator_with/" + wbEvent, TAG);
        logAdEvent(event);

        mediatorOverride = override;
    }

    public void loadAd() {
        if (adsEnabled()) {
            failingOver = false;
            managerAnalytics(AdEvent.Stage.LOAD, "attempt");

            if (mediatorOverride != null) {
                setAdapterUsingMediatorEvent(mediatorOverride.getMediatorEvent());
            } else if (!isLoaded) {
                if (moPubController == null) {
                    managerAnalytics(AdEvent.Stage.LOAD, "failure/mopub_controller_null");
                    loadFailover();
                } else {
                    Application.getAnalytics().log(Analytics.ADS_MOPUB_Requested);
                    managerAnalytics(AdEvent.Stage.LOAD, "mopub/load_ad");
                    moPubController.loadAd();
                }
            }
            // Set even when no request was sent, because `isLoaded` was already true.
            isLoaded = true;
            isAnticipated = false;
        }
    }

    /**
     * Caches at most once per load. It needs a prior `loadAd` and a current adapter.
     */
    public void cacheAd() {
        if (adsEnabled() && !isAnticipated) {
            managerAnalytics(AdEvent.Stage.CACHE, "attempt");
            if (isLoaded && adapter != null) {
                adapter.cache();
                isAnticipated = true;
            }
        }
    }

    /**
     * Shows nothing while a flow is running or ads are disabled.
     */
    public void showAd() {
        if (adsEnabled() && !FlowManager.isFlowRunning()) {
            managerAnalytics(AdEvent.Stage.SHOW, "attempt");

            if (adapter != null) {
                String wbEvent = adapter.getAdapterType().getMediatorEvent();
                Params params = new Params().put("provider", wbEvent);
                Application.getAnalytics().log(Analytics.ADS_MOPUB_Showing, params);
                // For example, a provider event "x" is logged as "show/x".
                managerAnalytics(AdEvent.Stage.SHOW, String.format(Locale.ENGLISH, "%s/%s", "show", wbEvent));
                adapter.showInterstitial();
            } else {
                managerAnalytics(AdEvent.Stage.SHOW, "failure/adapter_null");
                loadFailover();
                // `loadFailover` has just assigned `adapter`, so this call shows the MobClixFull
                // adapter.
                adapter.showInterstitial();
            }

            // Clearing `isLoaded` lets the next `loadAd` send a fresh MoPub request.
            isLoaded = false;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void customEventDidLoadAd() {
        adEventListener.onSuccess();
    }

    public void customEventDidFailToLoadAd() {
        adEventListener.onFailure();
    }

    /**
     * Called by the ad activities when their network fails. It loads MobClixFull and goes back
     * through `showAd`, which now finds an adapter and shows it.
     */
    public void showFailover() {
        analytics(AdEvent.Stage.SHOW, "failing_over");
        loadFailover();
        showAd();
    }

    /**
     * If no failover is running, the success is handled as a normal adapter success: MoPub is
     * notified and the next load starts. During failover it is only logged. Either way
     * `failingOver` is cleared.
     */
    public void onFailoverSuccess(AdapterType adapterType) {
        if (!failingOver) {
            customEventDidLoadAd();
        } else {
            analytics(AdEvent.Stage.SHOW, "success/failover");
        }
        failingOver = false;
    }

    /**
     * Failure follows the same rule as success. A failed MobClixFull adapter also records the
     * house-ad event.
     */
    public void onFailoverFailure(AdapterType adapterType) {
        if (!failingOver) {
            customEventDidFailToLoadAd();
        } else {
            analytics(AdEvent.Stage.SHOW, "failure/failover");
        }

        if (adapterType == AdapterType.MobClixFull) {
            showHouseAds();
        }

        failingOver = false;
    }

    public void unsetDialogLaunchContext() {
        dialogLaunchContext = null;
    }

    public void setDialogLaunchContext(BaseActivity context) {
        this.dialogLaunchContext = context;
    }

    public BaseActivity getDialogLaunchContext() {
        return dialogLaunchContext;
    }

    @Override
    public void onCustomEventReceived(MoPubView moPubView, String adClassName) {
        logAdEvent(new AdEvent(MANAGER, AdEvent.Stage.INIT, "on_custom_event_received/" + adClassName, TAG));
        setAdapterUsingMediatorEvent(adClassName);
    }

    public void setAdLogger(AdLogger adLogger) {
        this.adLogger = adLogger;
    }

    /**
     * Does nothing without an `adLogger`. Messages are tagged with the adapter type, or "(none)"
     * when there is no adapter.
     */
    private void log(String message) {
        if (adLogger != null) {
            String adType = adapter == null ? "(none)" : adapter.getAdapterType().toString();
            adLogger.log(adType, message);
        }
    }

    /**
     * Events are dropped when no adapter is set.
     */
    protected void analytics(AdEvent.Stage stage, String event) {
        AdapterType adapterType = null;
        if (adapter != null) {
            adapterType = adapter.getAdapterType();
        }

        if (adapter != null) {
            logAdEvent(new AdEvent(adapterType, stage, event, TAG));
        }
    }

    protected void managerAnalytics(AdEvent.Stage stage, String event) {
        AdEvent adEvent = new AdEvent(MANAGER, stage, event, TAG);
        logAdEvent(adEvent);
    }

    /**
     * Always uses MobClixFull. `failingOver` is set before loading so that callbacks arriving
     * during the load see it.
     */
    private void loadFailover() {
        managerAnalytics(AdEvent.Stage.LOAD,"failover/load_mobclix");
        failingOver = true;
        String mediatorEvent = AdapterType.MobClixFull.getMediatorEvent();
        adapter = AdapterType.getInstance(mediatorEvent);
        adapter.setAdEventListener(adEventListener);
        adapter.loadInterstitial();
    }

    /**
     * Only logs the event; no house ad is shown.
     */
    private void showHouseAds() {
        managerAnalytics(AdEvent.Stage.SHOW, "failover/would_have_shown_house");
    }

    /**
     * An unknown name makes AdapterType throw IllegalArgumentException. That is treated as a load
     * failure: MoPub is notified and `adapter` is cleared.
     */
    private void setAdapterUsingMediatorEvent(String mediatorEvent) {
        try {
            AdEvent event = new AdEvent(MANAGER, AdEvent.Stage.INIT, "setAdapterUsingMediatorEvent/" + (mediatorEvent == null ? "(null)" : mediatorEvent), TAG);
            logAdEvent(event);
            adapter = AdapterType.getInstance(mediatorEvent);
            adapter.setAdEventListener(adEventListener);
            adapter.loadInterstitial();
        } catch (IllegalArgumentException ex) {
            logAdEvent(new AdEvent(MANAGER, AdEvent.Stage.INIT,  "setAdapterUsingMediatorEvent/nonexistent/" + (mediatorEvent == null ? "(null)" : mediatorEvent), TAG));
            customEventDidFailToLoadAd();
        }
    }

    private boolean adsEnabled() {
        return AdController.adsEnabled();
    }

    public void showAdLog(RelativeLayout adsLayout) {
        AdLogManager.getInstance(AdLogManager.Type.INTERSTITIAL)
                .showButton(activity, adsLayout);
    }

    /**
     * Static so the adapters and ad activities can log without an instance. Each event goes both
     * to the analytics controller and to the interstitial ad log.
     */
    public static void logAdEvent(AdEvent adEvent) {
        RenviFenAnalyticsController.getInstance().log(adEvent);
        AdLogManager.getInstance(AdLogManager.Type.INTERSTITIAL).add(adEvent);
    }
}
