/*
 * Turns Tapjoy placement callbacks for a rewarded ad into calls on the incentivized load and show
 * listeners, and logs each event under the INCENTIVIZED type. Each callback posts to the held
 * activity's UI thread. When content starts showing, the listener records a start time, and
 * dismissal reads it to decide the reward. A dismiss is therefore expected to follow a show on the
 * same instance.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.util.Pair;

import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

import java.util.Date;

public class TapjoyIncentivizedListener extends TapjoyEmptyListener {

    // If you see the video for 12 seconds you get rewarded
    public static final int SHOW_FOR_SUCCESS = 12*1000;

    private Activity activity;

    private final IncentivizedProviderLoadListener loadListener;
    private IncentivizedProviderShowListener showListener;

    /**
     * Written when content starts showing and read on dismissal; it keeps the time of the most
     * recent show.
     */
    private Date adStartedShowing;

    public TapjoyIncentivizedListener(Activity activity, IncentivizedProviderLoadListener listener) {
        this.activity = activity;
        this.loadListener = listener;
    }

    public void setShowListener(Activity activity, IncentivizedProviderShowListener listener) {
        if (!this.activity.equals(activity)) {
            this.activity = activity;
        }

        this.showListener = listener;
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        // Only the no-content case counts as a failure here; readiness is reported from
        // onContentReady.
        if (!placement.isContentAvailable()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", "No Content"));
                    loadListener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
                }
            });
        }
    }

    @Override
    public void onRequestFailure(TJPlacement placement, final TJError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_LOAD_FAILED);
                // TapjoyProvider maps the Tapjoy error to the failure reason. Unlike the other
                // listeners, this one logs no message text.
                loadListener.onFailure(TapjoyProvider.getFailureReason(error));
            }
        });
    }


    @Override
    public void onContentReady(TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_LOAD_SUCCEEDED);
                loadListener.onIncentivizedReady();
            }
        });
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        // Taken on the calling thread before the post, so the start time is fixed when Tapjoy
        // reports the show rather than when the UI thread gets to run.
        adStartedShowing = new Date();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_DISPLAYED);

                if (showListener != null) {
                    showListener.onIncentivizedAdShown();
                }
            }
        });
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no show listener set, neither the finish nor the reward is reported; only
                // the dismissal is logged.
                if (showListener != null) {
                    showListener.onIncentivizedAdFinished();

                    Date now = new Date();
                    // Strict comparison: 12500 ms on screen gives 12500 > 12000, so the reward is
                    // granted; exactly 12000 ms gives no reward.
                    boolean shouldReward = now.getTime() - adStartedShowing.getTime() > SHOW_FOR_SUCCESS;

                    // Called after onIncentivizedAdFinished with either true or false, so the
                    // listener hears the outcome either way.
                    showListener.onReward(shouldReward);
                }
                log(EventType.AD_DISMISSED);
            }
        });
    }

    private void log(EventType eventType, Pair<String, Object>... data) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INCENTIVIZED, eventType, data);
    }
}
