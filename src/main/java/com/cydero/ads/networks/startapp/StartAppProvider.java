/*
 * Adapts the StartApp SDK to the app's interstitial provider interface. The constructor
 * initializes the SDK with the configured developer and application ids and creates one
 * StartAppAd, which is reused for every load and every show. Because the class is also an activity
 * lifecycle callback, activity resumes and pauses are passed on to that ad object. A load logs the
 * request and then reports readiness or failure to the caller's listener. A show plays the ad only
 * when the ad object reports it is ready, and otherwise fails with NO_AD_AVAILABLE. Both failure
 * paths notify every registered invalidation listener before the caller's listener.
 */
package com.cydero.ads.networks.startapp;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

import static com.cydero.ads.manager.enums.AdFailureReason.NO_AD_AVAILABLE;
import static com.cydero.ads.utils.logging.AdLog.reasonExtra;
import static com.cydero.ads.utils.logging.enums.AdNetwork.StartApp;
import static com.cydero.analytics.model.AdType.INTERSTITIAL;
import static com.cydero.analytics.model.AdType.NONE;
import static com.cydero.ads.utils.logging.enums.EventType.AD_CLICKED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_DISMISSED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_DISPLAYED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_DISPLAY_FAILED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_DISPLAY_REQUESTED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_LOAD_FAILED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_LOAD_REQUESTED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_LOAD_SUCCEEDED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_NETWORK_CONFIGURED;
import static com.cydero.ads.utils.logging.enums.SystemLayer.PROVIDER;

/**
 * An {@link InterstitialAdProvider} implementation for {@link AdNetwork#StartApp}
 */
public class StartAppProvider extends EmptyActivityLifecycleCallbacks implements InterstitialAdProvider {

    /**
     * Listeners told when the interstitial can no longer be used; registration skips equal
     * listeners, so each is called once per invalidation.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    /**
     * Single SDK ad object shared by load, show and the lifecycle forwarding, so all of them see
     * the same loaded ad.
     */
    private final StartAppAd                             startappAd;
    private final StartAppConfig                         config;

    /**
     * Creates a new Start App Provider.
     *
     * @param applicationContext The app's application context.
     * @param config             The configuration used to set up this Ad Network.
     */
    public StartAppProvider(Context applicationContext, StartAppConfig config) {
        // The SDK is initialized before the ad object is built from the same application context.
        StartAppSDK.init(applicationContext, config.developerId, config.applicationId, false);
        startappAd = new StartAppAd(applicationContext);
        AdLog.log(PROVIDER, AdNetwork.StartApp, NONE, AD_NETWORK_CONFIGURED);
        this.config = config;
    }

    /**
     * Keeps the shared SDK ad in step with the foreground activity, provided this object is
     * registered for lifecycle callbacks.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        startappAd.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        startappAd.onPause();
    }


    /**
     * The activity argument is not used; the load goes through the shared ad object, and the
     * result arrives later through the SDK callback.
     */
    @Override
    public void loadInterstitialAd(Activity activity, final InterstitialProviderLoadListener listener) {
        AdLog.log(PROVIDER, StartApp, INTERSTITIAL, AD_LOAD_REQUESTED);
        startappAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                AdLog.log(PROVIDER, StartApp, INTERSTITIAL, AD_LOAD_SUCCEEDED);
                listener.onInterstitialReady();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // The SDK's error message is kept only in the log; the caller receives just the
                // generic UNSPECIFIED reason.
                AdLog.log(PROVIDER, StartApp, INTERSTITIAL, AD_LOAD_FAILED,
                        new Pair<String, Object>("Error", ad.getErrorMessage()),
                        AdLog.reasonExtra(AdFailureReason.UNSPECIFIED));
                // Invalidation listeners hear of the failure before the caller's load listener
                // does.
                invalidateInterstitial();
                listener.onFailure(AdFailureReason.UNSPECIFIED);
            }
        });
    }

    @Override
    public void showInterstitialAd(Activity activity, final InterstitialProviderShowListener listener) {
        AdLog.log(PROVIDER, StartApp, INTERSTITIAL, AD_DISPLAY_REQUESTED);
        // Readiness comes from the shared ad object, not from any state kept in this class.
        if (startappAd.isReady()) {
            startappAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    AdLog.log(PROVIDER, AdNetwork.StartApp, INTERSTITIAL, AD_DISMISSED);
                    listener.onInterstitialDismissed();
                }

                @Override
                public void adDisplayed(Ad ad) {
                    AdLog.log(PROVIDER, AdNetwork.StartApp, INTERSTITIAL, AD_DISPLAYED);
                    listener.onInterstitialShown();
                }

                @Override
                public void adClicked(Ad ad) {
                    AdLog.log(PROVIDER, AdNetwork.StartApp, INTERSTITIAL, AD_CLICKED);
                }
            });
        } else {
            // When the ad is not ready, the failure is logged with NO_AD_AVAILABLE, invalidation
            // listeners are told, and then the caller gets the same reason.
            AdLog.log(PROVIDER, AdNetwork.StartApp, INTERSTITIAL, AD_DISPLAY_FAILED, reasonExtra(NO_AD_AVAILABLE));
            invalidateInterstitial();
            listener.onFailure(NO_AD_AVAILABLE);
        }
    }

    @Override
    public void invalidateInterstitial() {
        // Calls listeners in registration order and passes this provider, so a listener can tell
        // which network's ad became stale.
        for (InterstitialInvalidationListener listener : interstitialInvalidationListeners) {
            listener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.StartApp;
    }

}
