/*
 * Turns Tapjoy placement callbacks for an offer wall into calls on the offer-wall load and show
 * listeners, and logs each event under the OFFERWALL type. Each callback posts to the held
 * activity's UI thread. A load ends in either a failure or onOfferWallReady. Show and finish
 * events reach a listener only after setShowListener has supplied one.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

public class TapjoyOfferWallListener extends TapjoyEmptyListener {

    /**
     * Activity whose UI thread runs each callback; setShowListener can replace it.
     */
    private Activity activity;

    /**
     * Fixed at construction and used by the load callbacks without a null check.
     */
    private final OfferWallProviderLoadListener loadListener;
    private OfferWallProviderShowListener showListener;

    public TapjoyOfferWallListener(Activity activity, OfferWallProviderLoadListener listener) {
        this.activity = activity;
        this.loadListener = listener;
    }

    /**
     * Later callbacks post to the given activity. The listener set here receives show and finish
     * events.
     */
    public void setShowListener(Activity activity, OfferWallProviderShowListener listener) {
        if (!this.activity.equals(activity)) {
            this.activity = activity;
        }

        this.showListener = listener;
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        // Content that is available is not reported here but through onContentReady, so only the
        // no-content case fails, with NO_AD_AVAILABLE.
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
                log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", error.toString()));
                // TapjoyProvider maps the Tapjoy error to a failure reason, after the error text
                // has been logged.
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
                loadListener.onOfferWallReady();
            }
        });
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_DISPLAYED);
                // This unbraced if guards only the next statement; a show reported before
                // setShowListener is logged and dropped.
                if (showListener != null)
                    showListener.onOfferWallShown();
            }
        });
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dismissal reaches the listener as onOfferWallFinished, after it is logged.
                log(EventType.AD_DISMISSED);

                if (showListener != null) {
                    showListener.onOfferWallFinished();
                }
            }
        });
    }

    /**
     * Tags every entry with the provider layer, the Tapjoy network and the OFFERWALL type.
     */
    private void log(EventType eventType, Pair<String, Object>... data) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.OFFERWALL, eventType, data);
    }
}
