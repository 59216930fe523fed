/*
 * Runs rewarded video through an IncentivizedAdMediator that init builds as a RemoteMediator, and
 * forwards lifecycle events to it. A ready video is shown at once, and the mediator's callbacks
 * are passed on to the app's show listener. Otherwise a listener that agrees to wait is queued,
 * and a load starts unless one is already running. Every load outcome, including one the app
 * starts itself, empties the queue through notifyWaiting. The mediator is null until init runs.
 */
package com.cydero.ads.incentivized.impls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdMediator;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.incentivized.mediators.RemoteMediator;
import com.cydero.ads.interstitial.medrect.MedrectProvider;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.utils.ForwardingActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads and shows rewarded videos through a mediator. A show asked for while no video is ready
 * may wait: when the show listener's onNoIncentivizedReady returns true, a load is started and
 * that listener is told onIncentivizedLoaded (or onFailure) when it ends.
 */
public class IncentivizedAdManagerImpl extends ForwardingActivityLifecycleCallbacks implements IncentivizedAdManager {

    protected IncentivizedAdMediator mediator;
    /**
     * Show listeners waiting for a video; each is told once, by the next load result.
     */
    private final List<IncentivizedShowListener> waitingShowListeners = new ArrayList<>();
    /**
     * True from the start of a mediator load until its callback arrives; it stops a waiting show
     * from starting a second load beside the one already running.
     */
    private boolean loading;

    public IncentivizedAdManager init(Application application, AdManagerConfig adManagerConfig) {
        mediator = new RemoteMediator(application, adManagerConfig);
        return this;
    }

    @Override
    public void loadIncentivizedAd(Activity activity, final IncentivizedLoadListener loadListener) {
        if (activity == null) {
            loadListener.onFailure(AdFailureReason.NO_ACTIVITY);
            // A load that cannot start still counts as a result, so queued show listeners get
            // NO_ACTIVITY as well; the loading flag is left as it was.
            notifyWaiting(AdFailureReason.NO_ACTIVITY);
            return;
        }
        loading = true;
        mediator.loadIncentivized(activity, new IncentivizedProviderLoadListener() {
            @Override
            public void onIncentivizedReady() {
                // Cleared before any listener runs, so a listener that asks for another load or
                // show from inside this callback is not held back by a stale flag.
                loading = false;
                loadListener.onIncentivizedReady();
                notifyWaiting(null);
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                loading = false;
                loadListener.onFailure(reason);
                notifyWaiting(reason);
            }
        });
    }

    @Override
    public void showIncentivizedAd(Activity activity, final IncentivizedShowListener showListener) {
        if (activity == null) {
            showListener.onFailure(AdFailureReason.NO_ACTIVITY);
        } else if (mediator.isIncentivizedReady()) {
            mediator.showIncentivized(activity, new IncentivizedProviderShowListener() {
                @Override
                public void onIncentivizedAdShown() {
                    showListener.onIncentivizedShown();
                }

                @Override
                public void onIncentivizedAdFinished() {
                    showListener.onIncentivizedFinished();
                }

                @Override
                public void onReward(boolean rewarded) {
                    showListener.onReward(rewarded);
                }

                @Override
                public void onRemoveAds(Context context) {
                    // The show listener is not told about this; the app learns of it from the
                    // ACTION_REMOVE_ADS local broadcast, the same one medrect interstitials send.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MedrectProvider.ACTION_REMOVE_ADS));
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    showListener.onFailure(reason);
                }
            });
        } else if (showListener.onNoIncentivizedReady()) {
            waitingShowListeners.add(showListener);
            // Example: two shows arrive while nothing is ready, and both listeners agree to wait.
            // The first is queued and starts a load. The second is only queued, because loading is
            // already true. One load result then answers both.
            if (!loading) {
                // This listener ignores results because the queued show listeners are told through
                // notifyWaiting from the same callbacks.
                loadIncentivizedAd(activity, new IncentivizedLoadListener() {
                    @Override
                    public void onIncentivizedReady() {
                    }

                    @Override
                    public void onFailure(AdFailureReason reason) {
                    }
                });
            }
        } else {
            showListener.onFailure(AdFailureReason.NO_AD_READY);
        }
    }

    @Override
    public boolean isIncentivizedAvailable() {
        // Reads the mediator directly, so it is true exactly when a show with an activity would go
        // to the mediator now instead of being queued.
        return mediator.isIncentivizedReady();
    }

    /**
     * A null reason means a video is ready.
     */
    private void notifyWaiting(AdFailureReason reason) {
        // The queue is copied and cleared before anyone is notified. A listener that queues itself
        // again from inside its callback therefore waits for the next load instead of being told
        // twice by this one.
        List<IncentivizedShowListener> waiting = new ArrayList<>(waitingShowListeners);
        waitingShowListeners.clear();
        for (IncentivizedShowListener listener : waiting) {
            if (reason == null) {
                listener.onIncentivizedLoaded();
            } else {
                listener.onFailure(reason);
            }
        }
    }

    @Override
    protected Application.ActivityLifecycleCallbacks lifecycleTarget() {
        return mediator;
    }
}
