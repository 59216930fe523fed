/*
 * Wraps the Interstitial ad class as an InterstitialAdProvider. Each load creates a new
 * Interstitial for the configured placement, points the interstitial field at it, records it for
 * later destruction and attaches a listener. That listener logs each event through AdLog and
 * forwards it to the public methods at the bottom. Load outcomes answer and clear the queued load
 * listeners. isReadyInterstitial gates showing, and show listeners are kept from a successful show
 * until the ad stops.
 */
package com.cydero.ads.networks.liverail;

import android.app.Activity;

import com.facebook.ads.AdErrorEvent;
import com.facebook.ads.Interstitial;
import com.facebook.ads.InterstitialListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.List;

public class LiverailProvider extends EmptyActivityLifecycleCallbacks implements InterstitialAdProvider {

    /**
     * The flag belongs to this provider instance. A successful load of its interstitial sets it;
     * a show or an invalidation clears it.
     */
    boolean isReadyInterstitial = false;

    // ProviderLoadListener
    private List<InterstitialProviderLoadListener> loadListeners = new ArrayList<InterstitialProviderLoadListener>();
    // ProviderShowListener
    private List<InterstitialProviderShowListener> showListeners = new ArrayList<InterstitialProviderShowListener>();

    /**
     * The most recently created interstitial, and the only one show uses; a new load replaces it
     * even while an older one is still loading.
     */
    private Interstitial interstitial;
    private final LiverailConfig config;

    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<InterstitialInvalidationListener>();
    /**
     * Every interstitial created by a load, kept so onActivityDestroyed can destroy them all.
     */
    private final List<Interstitial> interstitialList = new ArrayList<Interstitial>();


    public LiverailProvider(LiverailConfig config) {
        this.config = config;
    }


    @Override
    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {

        // Each load call builds a new ad object bound to the activity passed to that call.
        interstitial = new Interstitial(activity, config.placementId);
        loadListeners.add(listener);
        // Recorded here as well as in the interstitial field.
        interstitialList.add(interstitial); // list of interstitials


        // Callbacks from any created interstitial reach the same shared listener lists. An older
        // interstitial that finishes loading also sets the ready flag.
        interstitial.setListener( new InterstitialListener() {
            @Override
            public void onAdError(Interstitial interstitial, AdErrorEvent adErrorEvent) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED);
                LiverailProvider.this.adError(adErrorEvent);
            }

            @Override
            public void onAdLoaded(Interstitial interstitial) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
                isReadyInterstitial = true;
                LiverailProvider.this.adLoaded();
            }

            @Override
            public void onAdClickThrough(Interstitial interstitial, String url, boolean opened) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_CLICKED);
                LiverailProvider.this.didClickInterstitial();
            }

            @Override
            public void onAdImpression(Interstitial interstitial) {
                // Impressions are only logged; no listener is told.
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_IMPRESSION);
            }

            @Override
            public void onAdStarted(Interstitial interstitial) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
                LiverailProvider.this.displayInterstitial();
            }

            @Override
            public void onAdStopped(Interstitial interstitial) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
                LiverailProvider.this.adStopped();
            }
        });

        // The listener is attached before loading starts, so it is in place for any outcome
        // callback.
        interstitial.loadAd();
    } // end of load interstitial ad


    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        // Both failure branches log the reason and tell the listener, which is not kept.
        if (interstitial == null) {
            AdFailureReason adFailureReason = AdFailureReason.SYSTEM_UNINITIALIZED;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(adFailureReason));
            listener.onInterstitialShowFailure(adFailureReason);
        } else if (!isReadyInterstitial) {
            AdFailureReason adFailureReason = AdFailureReason.NO_AD_READY;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(adFailureReason));
            listener.onInterstitialShowFailure(adFailureReason);
        } else {
            showListeners.add(listener);
            // Clearing the flag before startAd means a second show for the same load fails with
            // NO_AD_READY instead of starting the ad again.
            isReadyInterstitial = false;
            interstitial.startAd();
            // AD_DISPLAYED is logged here when the start is requested, and again by onAdStarted
            // when the ad starts.
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Liverail, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
        }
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
        // Cleared after the listeners are notified, so nothing can be shown until another load
        // succeeds.
        isReadyInterstitial = false;
    }


    @Override
    public AdNetwork network() {
        return null;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // Runs for any destroyed activity, not only the one an interstitial was created with. It
        // destroys every recorded interstitial and then empties the record.
        for (Interstitial interstitial : interstitialList) {
            interstitial.destroy();
        }
        interstitialList.clear();
    }


    public void adError(AdErrorEvent adErrorEvent) {
        for (InterstitialProviderLoadListener listener : loadListeners) {
            // NO_FILL maps to NO_AD_AVAILABLE, NETWORK_ERROR to NETWORK_ERROR, and anything else
            // to UNSPECIFIED. For example, a NO_FILL event with two queued loads gives each of
            // them onFailure(NO_AD_AVAILABLE).
            AdFailureReason reason = adErrorEvent.equals(AdErrorEvent.NO_FILL) ?
                    AdFailureReason.NO_AD_AVAILABLE :
                    adErrorEvent.equals(AdErrorEvent.NETWORK_ERROR) ? AdFailureReason.NETWORK_ERROR :
                            AdFailureReason.UNSPECIFIED;
            listener.onFailure(reason);
        }
        // One failure answers every load queued since the last outcome; the list is then emptied
        // for the next load.
        loadListeners.clear();
    }


    public void adLoaded() {
        // One success answers every queued load, including loads whose own interstitial is still
        // pending.
        for (InterstitialProviderLoadListener listener : loadListeners) {
            listener.onInterstitialReady();
        }
        loadListeners.clear();
    }

    /**
     * Notifies dismissal and then clears, ending the show listeners' lifetime.
     */
    public void adStopped() {
        for (InterstitialProviderShowListener listener : showListeners) {
            listener.onInterstitialDismissed();
        }
        showListeners.clear();
    }

    /**
     * Does not clear, so the same listeners later receive the click and stop callbacks.
     */
    public void displayInterstitial() {
        for (InterstitialProviderShowListener listener : showListeners) {
            listener.onInterstitialShown();
        }
    }


    /**
     * Reaches every show listener kept since the last stop, once per click callback.
     */
    public void didClickInterstitial() {
        for (InterstitialProviderShowListener listener : showListeners) {
            listener.onInterstitialClicked();
        }
    }
}
