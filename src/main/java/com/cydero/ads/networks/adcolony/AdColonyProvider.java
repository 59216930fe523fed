/*
 * Adapts the AdColony SDK to this library's interstitial and incentivized provider interfaces,
 * each backed by one zone from the config. A zone counts as ready when the SDK reports its status
 * as "active". A load request is answered at once, or queued while the zone is "loading" and still
 * has views left; the SDK's availability callback later empties the queue. Showing an ad attaches
 * SDK listeners that turn start and finish events into log entries and listener calls, and the
 * incentivized path also relays rewards. Activity resume and pause go to the SDK, and keyword
 * store updates to "userId" become the SDK's custom ID.
 */
package com.cydero.ads.networks.adcolony;

import android.app.Activity;
import android.util.Pair;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.List;

public class AdColonyProvider extends EmptyActivityLifecycleCallbacks implements IncentivizedAdProvider, InterstitialAdProvider, KeywordStoreUpdateListener {
    public static final String NAME = "adcolony";
    public static final String ACTIVE = "active";
    public static final String LOADING = "loading";
    /**
     * Static, so AdColony.configure runs once per process however many providers are built, and
     * the SDK keeps the first instance's activity and config.
     */
    public static boolean configured = false;
    /**
     * Queues of load listeners waiting for a zone to finish loading; each is emptied when that
     * zone's availability changes.
     */
    final List<InterstitialProviderLoadListener> interstitialLoadListeners = new ArrayList<>();
    final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    final List<IncentivizedProviderLoadListener> incentivizedLoadListeners = new ArrayList<>();
    final List<IncentivizedInvalidationListener> incentivizedInvalidationListeners = new ArrayList<>();
    AdColonyConfig config;
    /**
     * Holds the reward listener currently registered with the SDK, so the next show can remove it
     * before adding its own.
     */
    AdColonyV4VCListener v4VCListener = null;
    private final KeywordStore keywordStore;

    public AdColonyProvider(Activity activity, AdColonyConfig config, KeywordStore keywordStore) {
        this.config = config;
        this.keywordStore = keywordStore;
        // Registered on every construction, so each provider instance keeps receiving userId
        // changes.
        this.keywordStore.addUpdateListener(this);

        if (!configured) {
            configured = true;
            AdColony.configure(activity, config.clientOptions, config.appId, config.interstitialZoneId, config.incentivizedZoneId);
            setUserId();
            logConfigure(config);
        }
        // Added on every construction, outside the configured check, so each instance gets
        // availability callbacks. If both zone ids are equal, a single callback drives both the
        // incentivized and the interstitial handlers.
        AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean available, String zone) {
                // equals is called on the SDK's zone string, so a null config zone id simply never
                // matches.
                if (zone.equals(config.incentivizedZoneId)) {
                    onIncentivizedAvailabilityChange(available);
                }
                if (zone.equals(config.interstitialZoneId)) {
                    onInterstitialAvailabilityChange(available);
                }
            }
        });
    }

    /**
     * A change to available notifies waiting listeners as ready. When availability goes false,
     * waiting listeners are told the load failed.
     */
    private void onInterstitialAvailabilityChange(boolean available) {
        if (available) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
            for (InterstitialProviderLoadListener listener : interstitialLoadListeners) {
                listener.onInterstitialReady();
            }
            // This branch clears only after every waiting listener has been told the ad is ready;
            // when none are waiting, it still logs a load success.
            interstitialLoadListeners.clear();
        } else if (!interstitialLoadListeners.isEmpty()) {
            AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
                    AdLog.reasonExtra(reason));
            // Copies and clears before notifying, so a listener that calls loadInterstitialAd
            // again from its failure callback is queued on the fresh list and not wiped.
            List<InterstitialProviderLoadListener> waiting = new ArrayList<>(interstitialLoadListeners);
            interstitialLoadListeners.clear();
            for (InterstitialProviderLoadListener listener : waiting) {
                listener.onInterstitialLoadFailure(reason);
            }
        }
    }

    private void onIncentivizedAvailabilityChange(boolean available) {
        if (available) {
            for (IncentivizedProviderLoadListener listener : incentivizedLoadListeners) {
                listener.onIncentivizedReady();
            }
            incentivizedLoadListeners.clear();
        } else if (!incentivizedLoadListeners.isEmpty()) {
            AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INCENTIVIZED, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(reason));
            // Uses the same copy-then-clear order as the interstitial path, so a retry made from
            // onFailure stays queued.
            List<IncentivizedProviderLoadListener> waiting = new ArrayList<>(incentivizedLoadListeners);
            incentivizedLoadListeners.clear();
            for (IncentivizedProviderLoadListener listener : waiting) {
                listener.onFailure(reason);
            }
        }
    }

    /**
     * Three outcomes: ready now; queued if the zone is still loading and has views left; otherwise
     * an immediate NO_AD_AVAILABLE failure. A queued listener is called when the zone's availability
     * changes: ready if available, otherwise a failure.
     */
    @Override
    public void loadIncentivized(Activity activity, IncentivizedProviderLoadListener listener) {
        if (isReady(config.incentivizedZoneId)) {
            listener.onIncentivizedReady();
        } else if (isLoading(config.incentivizedZoneId) && hasViewsLeft(config.incentivizedZoneId)) {
            incentivizedLoadListeners.add(listener);
        } else {
            AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INCENTIVIZED, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(reason));
            listener.onFailure(reason);
        }
    }

    @Override
    public void showIncentivized(Activity activity, final IncentivizedProviderShowListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INCENTIVIZED, EventType.AD_DISPLAY_REQUESTED);
        // Readiness is checked again at show time; if the zone is no longer active, the listener
        // gets NO_AD_AVAILABLE and no SDK ad is created.
        if (isReady(config.incentivizedZoneId)) {
            AdColonyV4VCAd ad = new AdColonyV4VCAd(config.incentivizedZoneId);
            // V4VC listeners are added through the static AdColony API, so the previous show's
            // reward listener is removed first and a reward from this show reaches only the
            // current caller's listener.
            if (v4VCListener != null) {
                AdColony.removeV4VCListener(v4VCListener);
                v4VCListener = null;
            }
            v4VCListener = new AdColonyV4VCListener() {
                @Override
                public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
                    // Passes the SDK's success flag on as it is, so a reward with success false
                    // still calls onReward.
                    listener.onReward(adColonyV4VCReward.success());
                }
            };
            AdColony.addV4VCListener(v4VCListener);
            ad.withListener(new AdColonyAdListener() {
                @Override
                public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INCENTIVIZED, EventType.AD_DISPLAYED);
                    listener.onIncentivizedAdShown();
                }

                @Override
                public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
                    // A shown ad counts as dismissed and finished; an attempt that ended without
                    // the ad being shown becomes an UNSPECIFIED display failure.
                    if (adColonyAd.shown()) {
                        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INCENTIVIZED, EventType.AD_DISMISSED);
                        listener.onIncentivizedAdFinished();
                    } else {
                        final AdFailureReason reason = AdFailureReason.UNSPECIFIED;
                        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INCENTIVIZED, EventType.AD_DISPLAY_FAILED,
                                AdLog.reasonExtra(reason));
                        listener.onFailure(reason);
                    }
                }
            });
            ad.show();
        } else {
            AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INCENTIVIZED, EventType.AD_DISPLAY_FAILED,
                    AdLog.reasonExtra(reason));
            listener.onFailure(reason);
        }
    }

    @Override
    public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry, and that
        // listener is notified once per invalidation.
        if (!incentivizedInvalidationListeners.contains(listener)) {
            incentivizedInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateIncentivized() {
        for (IncentivizedInvalidationListener listener : incentivizedInvalidationListeners) {
            listener.onIncentivizedInvalidated(this);
        }
    }

    @Override
    public boolean isIncentivizedReady() {
        // Reflects the zone's status at the time of the call; queued load listeners play no part.
        return isReady(config.incentivizedZoneId);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Forwards lifecycle events to the SDK; they arrive only if this object is registered to
        // receive activity lifecycle callbacks.
        AdColony.resume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdColony.pause();
    }

    @Override
    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
        // Same three outcomes as loadIncentivized: ready now, queued while loading with views
        // left, otherwise an immediate NO_AD_AVAILABLE failure. Only this path logs the load
        // request first.
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
        if (isReady(config.interstitialZoneId)) {
            listener.onInterstitialReady();
        } else if (isLoading(config.interstitialZoneId) && hasViewsLeft(config.interstitialZoneId)) {
            interstitialLoadListeners.add(listener);
        } else {
            AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
                    AdLog.reasonExtra(reason));
            listener.onInterstitialLoadFailure(reason);
        }
    }

    @Override
    public void onKeywordStoreUpdate(String key) {
        // Only the userId key matters; other keyword changes are ignored.
        if ("userId".equals(key)) {
            setUserId();
        }
    }

    private void setUserId() {
        String userId = keywordStore.getString("userId");
        // When no userId is stored, the custom ID the SDK already has stays unchanged.
        if (userId != null) {
            AdColony.setCustomID(userId);
        }
    }

    private boolean hasViewsLeft(String zoneId) {
        // Builds a throwaway video ad object only to ask the SDK how many views remain in the
        // zone; if zero remain, a loading zone is not waited on.
        return new AdColonyVideoAd(zoneId).getAvailableViews() > 0;
    }

    @Override
    public void showInterstitialAd(Activity activity, final InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);
        if (isReady(config.interstitialZoneId)) {
            new AdColonyVideoAd(config.interstitialZoneId).withListener(new AdColonyAdListener() {
                @Override
                public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
                    listener.onInterstitialShown();
                }

                @Override
                public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
                    if (adColonyAd.shown()) {
                        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
                        listener.onInterstitialDismissed();
                    } else {
                        // noFill maps to NO_AD_AVAILABLE and any other unshown outcome to
                        // UNSPECIFIED; errorFromStatus logs the matching "noFill" or "unknown"
                        // text with it.
                        AdFailureReason reason = (adColonyAd.noFill() ? AdFailureReason.NO_AD_AVAILABLE : AdFailureReason.UNSPECIFIED);
                        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
                                new Pair<String, Object>("Error", errorFromStatus(adColonyAd)),
                                AdLog.reasonExtra(reason));
                        listener.onInterstitialShowFailure(reason);
                    }
                }
            }).show();
        } else {
            AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
                    AdLog.reasonExtra(reason));
            // When the zone is not active, the interstitial show fails with NO_AD_AVAILABLE, as
            // the incentivized show does.
            listener.onInterstitialShowFailure(reason);
        }
    }

    private String errorFromStatus(AdColonyAd adColonyAd) {
        return adColonyAd.noFill() ? "noFill": "unknown";
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateInterstitial() {
        for (InterstitialInvalidationListener listener : interstitialInvalidationListeners) {
            listener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.AdColony;
    }

    private boolean isReady(String zoneId) {
        // The comparison starts from the constant, so a null status from the SDK gives false and
        // does not throw.
        return ACTIVE.equals(AdColony.statusForZone(zoneId));
    }

    private boolean isLoading(String zoneId) {
        return LOADING.equals(AdColony.statusForZone(zoneId));
    }

    /**
     * Logs the client options and each configured id once, from the constructor's first-time
     * configure branch.
     */
    private void logConfigure(AdColonyConfig config) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AdColony, AdType.NONE, EventType.AD_NETWORK_CONFIGURED,
                new Pair<String, Object>("Client Options", config.clientOptions),
                new Pair<String, Object>("App Id", config.appId),
                new Pair<String, Object>("Interstitial Zone Id", config.interstitialZoneId),
                new Pair<String, Object>("Incentivized Zone Id", config.incentivizedZoneId)
        );
    }
}
