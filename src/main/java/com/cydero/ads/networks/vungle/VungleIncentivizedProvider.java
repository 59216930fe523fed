/*
 * Wraps the Vungle SDK's shared VunglePub instance as an incentivized ad provider. A load succeeds
 * at once when the SDK reports a playable ad; otherwise the caller gets an immediate failure. A
 * show queues the caller's listener, builds an incentivized AdConfig carrying the user id from the
 * keyword store, and asks the SDK to play. SDK callbacks then fan out to every queued show
 * listener, and end or unavailability clears the queue. Invalidation listeners are kept as a
 * deduplicated list. The lists are plain ArrayLists with no locking, so all calls and callbacks
 * are expected on one thread.
 */
package com.cydero.ads.networks.vungle;

import android.app.Activity;

import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts the shared VunglePub instance to IncentivizedAdProvider. Load and show listeners are
 * queued here and released by the SDK callbacks in vungleListener.
 */
public class VungleIncentivizedProvider extends EmptyActivityLifecycleCallbacks implements IncentivizedAdProvider {
    public static final String NAME = "vungle";

    /**
     * Load listeners wait here only briefly: loadIncentivized adds one and flushes the list
     * straight away. onAdPlayableChanged(true) flushes whatever is still queued.
     */
    final List<IncentivizedProviderLoadListener> incentivizedLoadListeners = new ArrayList<IncentivizedProviderLoadListener>();
    final List<IncentivizedInvalidationListener> incentivizedInvalidationListeners = new ArrayList<IncentivizedInvalidationListener>();
    /**
     * Show listeners build up across showIncentivized calls until onAdEnd or onAdUnavailable
     * clears them. If two shows start before an end, both listeners get every callback in between.
     */
    final List<IncentivizedProviderShowListener> incentivizedProviderShowListener = new ArrayList<IncentivizedProviderShowListener>();
    final VunglePub vunglePub;
    final KeywordStore keywordStore;

    public VungleIncentivizedProvider(Activity activity, VungleConfig vungleConfig, KeywordStore keywordStore) {
        vunglePub = VunglePub.getInstance();
        // The SDK is given the application context rather than the activity, so it is not tied to
        // this activity's lifecycle.
        vunglePub.init(activity.getApplicationContext(), vungleConfig.getAppId());
        this.keywordStore = keywordStore;
        // Field initialisers run before the constructor body, so vungleListener is already set
        // here even though it is declared further down.
        vunglePub.setEventListeners(vungleListener);
    }

    @Override
    public void loadIncentivized(Activity activity, IncentivizedProviderLoadListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Vungle, AdType.INCENTIVIZED, EventType.AD_LOAD_REQUESTED);
        // On the failure path the listener is never stored. It gets exactly one onFailure and no
        // later onIncentivizedReady, even if onAdPlayableChanged(true) fires afterwards.
        if (vunglePub.isAdPlayable()) {
            incentivizedLoadListeners.add(listener);
            adIncentivizedPlayable();
        } else {
            listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
        }
    }

    /**
     * Each queued listener gets onIncentivizedReady once. Clearing afterwards means a later
     * playable change does not notify it again.
     */
    private void adIncentivizedPlayable() {
        for (IncentivizedProviderLoadListener listener : incentivizedLoadListeners) {
            listener.onIncentivizedReady();
        }
        incentivizedLoadListeners.clear();
    }

    @Override
    public void showIncentivized(Activity activity, IncentivizedProviderShowListener listener) {
        // Clearing before setting leaves vungleListener as the only listener registered on the
        // shared VunglePub instance.
        vunglePub.clearEventListeners();
        vunglePub.setEventListeners(vungleListener);
        AdConfig overrideConfig = new AdConfig();
        overrideConfig.setIncentivized(true);
        // The user id comes from the keyword store under "userId" and may be null.
        overrideConfig.setIncentivizedUserId(getUserId());
        overrideConfig.setIncentivizedCancelDialogTitle("Careful!");
        overrideConfig.setIncentivizedCancelDialogBodyText("If the video isn't completed you won't get your reward! Are you sure you want to close early?");
        overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close");
        overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Keep Watching");
        // AD_DISPLAYED is logged here at request time and again in onAdStart, when the SDK
        // actually starts playback.
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Vungle, AdType.INCENTIVIZED, EventType.AD_DISPLAYED);
        // The listener is queued before playAd, so any callback the SDK fires during or after
        // playAd can reach it.
        incentivizedProviderShowListener.add(listener);
        vunglePub.playAd(overrideConfig);
    }

    @Override
    public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener) {
        // Duplicates are detected with equals, so registering the same listener twice leaves one
        // entry.
        if (!incentivizedInvalidationListeners.contains(listener)) {
            incentivizedInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateIncentivized() {
        // Each listener receives this provider. The list is not cleared, so listeners stay
        // registered for later invalidations.
        for (IncentivizedInvalidationListener listener : incentivizedInvalidationListeners) {
            listener.onIncentivizedInvalidated(this);
        }
    }

    @Override
    public boolean isIncentivizedReady() {
        // Readiness is read live from the SDK, not from any queued state here.
        return vunglePub.isAdPlayable();
    }

    private String getUserId() {
        final String userId = keywordStore.getString("userId");
        return (userId == null) ? null : userId;
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.Vungle;
    }

    private final EventListener vungleListener = new EventListener() {

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Vungle, AdType.INCENTIVIZED, EventType.AD_IMPRESSION);
            // A reward is sent only for completed views, so onReward always receives true.
            // Incomplete views log an impression and nothing else. The show listeners stay queued
            // until onAdEnd.
            if (isCompletedView) {
                for (IncentivizedProviderShowListener listener : incentivizedProviderShowListener) {
                    listener.onReward(isCompletedView);
                }
            }
        }

        @Override
        public void onAdStart() {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Vungle, AdType.INCENTIVIZED, EventType.AD_DISPLAYED);
            for (IncentivizedProviderShowListener listener : incentivizedProviderShowListener) {
                listener.onIncentivizedAdShown();
            }
        }

        @Override
        public void onAdUnavailable(String reason) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Vungle, AdType.INCENTIVIZED, EventType.AD_LOAD_FAILED);
            for (IncentivizedProviderShowListener listener : incentivizedProviderShowListener) {
                listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
            }
            // Clearing after the failure stops later SDK callbacks from reaching listeners that
            // were already told the show failed.
            incentivizedProviderShowListener.clear();
        }

        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Vungle, AdType.INCENTIVIZED, EventType.AD_DISMISSED);
            for (IncentivizedProviderShowListener listener : incentivizedProviderShowListener) {
                listener.onIncentivizedAdFinished();
            }
            // End of playback releases all show listeners; the next show starts with only its own
            // listener.
            incentivizedProviderShowListener.clear();
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            // A change to not-playable is ignored. A change to playable logs success and flushes
            // any pending load listeners.
            if (isAdPlayable) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.Vungle, AdType.INCENTIVIZED, EventType.AD_LOAD_SUCCEEDED);
                adIncentivizedPlayable();
            }
        }
    };
}
