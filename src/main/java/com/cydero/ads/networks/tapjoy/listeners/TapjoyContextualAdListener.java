/*
 * Turns Tapjoy placement callbacks for a contextual ad into calls on the app's contextual load and
 * show listeners, and logs each event through AdLog. Each callback posts its work to the held
 * activity's UI thread, so the listeners and the logging run there. Each listener call carries the
 * placement's name. Load results go to the listener given to the constructor. Show and dismiss
 * events reach a listener only after setShowListener has supplied one.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.util.Pair;

import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderLoadListener;
import com.cydero.ads.contextualAd.interfaces.ContextualAdProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

public class TapjoyContextualAdListener extends TapjoyEmptyListener {

    /**
     * Activity whose UI thread runs every posted callback; setShowListener can replace it with the
     * activity that shows the ad.
     */
    private Activity activity;

    /**
     * Must be non-null from construction, because the load callbacks call it without a check.
     */
    private ContextualAdProviderLoadListener loadListener;
    private ContextualAdProviderShowListener showListener;

    public TapjoyContextualAdListener(Activity activity, ContextualAdProviderLoadListener listener) {
        this.activity = activity;
        this.loadListener = listener;
    }

    /**
     * Later callbacks post to the given activity's UI thread. Until this is called, show and
     * dismiss events are only logged.
     */
    public void setShowListener(Activity activity, ContextualAdProviderShowListener listener) {
        if (!this.activity.equals(activity)) {
            this.activity = activity;
        }

        this.showListener = listener;
    }

    @Override
    public void onRequestSuccess(final TJPlacement placement) {
        // A successful request that has content is not reported here; onContentReady reports
        // readiness, so only the no-content case becomes a load failure.
        if (!placement.isContentAvailable()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", "No Content"));
                    loadListener.onFailure(AdFailureReason.NO_AD_AVAILABLE, placement.getName());
                }
            });
        }
    }

    @Override
    public void onRequestFailure(final TJPlacement placement, final TJError error) {
        // Every request failure is reported as NO_AD_AVAILABLE; the Tapjoy error text goes only
        // into the log.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", error.toString()));
                loadListener.onFailure(AdFailureReason.NO_AD_AVAILABLE, placement.getName());
            }
        });

    }

    @Override
    public void onContentReady(final TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_LOAD_SUCCEEDED);
                loadListener.onContextualAdReady(placement.getName());
            }
        });
    }

    @Override
    public void onContentShow(final TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_DISPLAYED);

                if (showListener != null) {
                    showListener.onContextualAdShowing(placement.getName());
                }
            }
        });
    }

    @Override
    public void onContentDismiss(final TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_DISMISSED);

                if (showListener != null) {
                    showListener.onContextualAdDismissed(placement.getName());
                }
            }
        });
    }

    /**
     * Tags each entry with the provider layer, the Tapjoy network and the INTERSTITIAL ad type,
     * and passes any key-value pairs through.
     */
    private void log(EventType eventType, Pair<String, Object>... data) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INTERSTITIAL, eventType, data);
    }
}
