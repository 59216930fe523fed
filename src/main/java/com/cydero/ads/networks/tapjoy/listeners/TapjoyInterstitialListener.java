/*
 * Turns Tapjoy placement callbacks for an interstitial into calls on the interstitial load and
 * show listeners, and logs each event under the INTERSTITIAL type. Each callback posts to the held
 * activity's UI thread before it touches a listener or the log. Load results go to the listener
 * passed to the constructor. Show and dismiss events go to the show listener once setShowListener
 * has set one; until then they are only logged.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.util.Pair;

import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

public class TapjoyInterstitialListener extends TapjoyEmptyListener {

    /**
     * Activity whose UI thread runs each callback; setShowListener can replace it.
     */
    private Activity activity;

    /**
     * Must be non-null, because the load callbacks use it without a check.
     */
    private InterstitialProviderLoadListener loadListener;
    private InterstitialProviderShowListener showListener;

    public TapjoyInterstitialListener(Activity activity, InterstitialProviderLoadListener listener) {
        this.activity = activity;
        this.loadListener = listener;
    }

    /**
     * Points later callbacks at the given activity and installs the listener that receives show
     * and dismiss events.
     */
    public void setShowListener(Activity activity, InterstitialProviderShowListener listener) {
        if (!this.activity.equals(activity)) {
            this.activity = activity;
        }
        this.showListener = listener;
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        // A request that succeeds with content stays silent here. onContentReady reports
        // readiness, so only missing content becomes a NO_AD_AVAILABLE failure.
        if (!tjPlacement.isContentAvailable()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", "No Content"));
                    loadListener.onInterstitialLoadFailure(AdFailureReason.NO_AD_AVAILABLE);
                }
            });
        }
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, final TJError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error text is logged first; then TapjoyProvider turns the error into the
                // reason handed to the load listener.
                log(EventType.AD_LOAD_FAILED, new Pair<String, Object>("Message", error.toString()));
                loadListener.onInterstitialLoadFailure(TapjoyProvider.getFailureReason(error));
            }
        });
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_LOAD_SUCCEEDED);
                loadListener.onInterstitialReady();
            }
        });
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_DISPLAYED);

                // A show reported before setShowListener is logged but not passed on.
                if (showListener != null) {
                    showListener.onInterstitialShown();
                }
            }
        });
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_DISMISSED);

                if (showListener != null) {
                    showListener.onInterstitialDismissed();
                }
            }
        });
    }

    /**
     * Tags every entry with the provider layer, the Tapjoy network and the INTERSTITIAL type, and
     * passes any key-value pairs through.
     */
    private void log(EventType eventType, Pair<String, Object>... data) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Tapjoy, AdType.INTERSTITIAL, eventType, data);
    }
}
