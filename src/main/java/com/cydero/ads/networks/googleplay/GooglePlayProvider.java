/*
 * Serves Google banner and interstitial ads behind the shared provider interfaces, turning Google
 * AdListener callbacks into calls on the caller's listeners plus AdLog entries. Interstitials go
 * through two steps: loadInterstitialAd stores the activity and a new InterstitialAd, and
 * showInterstitialAd later shows that ad on the stored activity's UI thread. Closing or a show
 * failure clears the ad through invalidateInterstitial, which notifies every registered
 * invalidation listener. Banners are independent: each call builds a fresh AdView that the
 * provider does not keep. When this instance is the backfill provider held by Providers, banner
 * events are also posted to AdEventManager.
 */
package com.cydero.ads.networks.googleplay;

import android.app.Activity;
import android.util.Pair;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.banner.interfaces.ConfigurableBannerAdProvider;
import com.cydero.ads.interstitial.interfaces.ConfigurableInterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayProvider extends EmptyActivityLifecycleCallbacks implements ConfigurableBannerAdProvider<GooglePlayConfig>, ConfigurableInterstitialAdProvider<GooglePlayConfig> {

    /**
     * Registered listeners, kept free of duplicates by equals in
     * registerInterstitialInvalidationListener.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    /**
     * Activity of the latest loadInterstitialAd call; later calls overwrite it, and invalidation
     * does not clear it.
     */
    private Activity savedActivity;
    private GooglePlayConfig config;
    /**
     * The single pending interstitial; each load replaces it, and invalidation or a show from
     * another activity nulls it.
     */
    private InterstitialAd mGoogleInterstitialAd;

    /**
     * The stored config is used by the overloads that take no config.
     */
    public GooglePlayProvider(GooglePlayConfig config) {
        this.config = config;
    }

    @Override
    public void createBannerAd(final Activity activity, final BannerProviderListener listener) {
        createBannerAd(activity, config, listener);
    }

    @Override
    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
        loadInterstitialAd(activity, config, listener);
    }

    @Override
    public void showInterstitialAd(final Activity activity, final InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);
        // An interstitial loaded for a different activity can't be shown here
        if (savedActivity != null && activity != savedActivity) {
            // With the ad cleared, the UI-thread check below reports NO_AD_AVAILABLE; invalidation
            // listeners are not notified on this path.
            mGoogleInterstitialAd = null;
        }

        // The show runs on the UI thread of the activity the ad was loaded with, or of the given
        // activity when no load has been started.
        (savedActivity != null ? savedActivity : activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fails both when no ad is held and when the load has not finished yet.
                if (mGoogleInterstitialAd != null && mGoogleInterstitialAd.isLoaded()) {
                    // Replacing the listener means the load listener set in loadInterstitialAd
                    // gets no further callbacks for this ad.
                    mGoogleInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
                            // The ad is cleared and listeners notified before the dismissal is
                            // reported, so the show listener sees no ad held.
                            invalidateInterstitial();
                            listener.onInterstitialDismissed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failure reported after show uses the same code mapping as load
                            // failures.
                            AdFailureReason reason = getFailureReason(errorCode);
                            AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
                                    new Pair<String, Object>("Error Code", String.valueOf(errorCode)),
                                    AdLog.reasonExtra(reason));
                            invalidateInterstitial();
                            listener.onInterstitialShowFailure(reason);
                        }

                        @Override
                        public void onAdOpened() {
                            AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
                            listener.onInterstitialShown();
                        }
                    });

                    mGoogleInterstitialAd.show();
                } else {
                    // Covers a null ad (never loaded, invalidated, or loaded for another activity)
                    // and an ad still loading.
                    AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(reason));
                    listener.onInterstitialShowFailure(reason);
                }
            }
        });
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        // A repeated registration is ignored, so each listener hears each invalidation once.
        if (!this.interstitialInvalidationListeners.contains(listener)) {
            this.interstitialInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateInterstitial() {
        // The ad is nulled before the listeners run, so a listener that calls loadInterstitialAd
        // from its callback keeps the new ad instead of having it wiped.
        mGoogleInterstitialAd = null;
        for (InterstitialInvalidationListener interstitialInvalidationListener : this.interstitialInvalidationListeners) {
            interstitialInvalidationListener.onInterstitialInvalidated(this);
        }
    }


    @Override
    public AdNetwork network() {
        return AdNetwork.GooglePlay;
    }

    @Override
    public void createBannerAd(Activity activity,
                               GooglePlayConfig config,
                               final BannerProviderListener listener) {

        if (isBackfill()) {
            // The backfill request event is posted before the view exists, so it is posted even if
            // building the view throws.
            AdEventManager.postEvent(EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE, AdNetwork.GooglePlay, AdType.BANNER, true);
        }

        final AdView bannerView = new AdView(activity);
        // Handle the caller uses to tear the banner down; the listener is detached first so no
        // callbacks arrive during or after destroy.
        final AdBanner adBanner = new AdBanner() {
            @Override
            public void destroy() {
                bannerView.setAdListener(null);
                bannerView.destroy();
            }
        };
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdFailureReason reason = getFailureReason(errorCode);
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.BANNER, EventType.AD_LOAD_FAILED,
                        new Pair<String, Object>("Error Code", String.valueOf(errorCode)),
                        AdLog.reasonExtra(reason));

                // The failure carries the banner handle so the caller can destroy the view.
                listener.onBannerLoadFailed(adBanner, reason);
                if (isBackfill()) {
                    AdEventManager.postEvent(EventType.AD_LOAD_FAILED, reason, AdNetwork.GooglePlay, AdType.BANNER, true);
                }

            }

            @Override
            public void onAdLoaded() {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.BANNER, EventType.AD_LOAD_SUCCEEDED);
                listener.onBannerAdLoaded();
                // For backfill, a single successful load posts load-succeeded, displayed and
                // impression in that order.
                if (isBackfill()) {
                    AdEventManager.postEvent(EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE, AdNetwork.GooglePlay, AdType.BANNER, true);
                    AdEventManager.postEvent(EventType.AD_DISPLAYED, AdFailureReason.NONE, AdNetwork.GooglePlay, AdType.BANNER, true);
                    AdEventManager.postEvent(EventType.AD_IMPRESSION, AdFailureReason.NONE, AdNetwork.GooglePlay, AdType.BANNER, true);
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application is the only event counted as a banner click.
                listener.onBannerClicked();
                if (isBackfill()) {
                    AdEventManager.postEvent(EventType.AD_CLICKED, AdFailureReason.NONE, AdNetwork.GooglePlay, AdType.BANNER, true);
                }
            }
        });


        bannerView.setAdUnitId(config.bannerId);
        // Always requests the fixed standard banner size, whatever the config.
        bannerView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();

        AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.BANNER, EventType.AD_LOAD_REQUESTED,
                new Pair<String, Object>("Ad Unit Id", config.bannerId));
        bannerView.loadAd(adRequest);

        // The listener receives the view only after loadAd has been called, so it must handle
        // onBannerCreated after loading has started.
        listener.onBannerCreated(bannerView, adBanner);
    }

    @Override
    public void loadInterstitialAd(Activity activity, GooglePlayConfig config, final InterstitialProviderLoadListener listener) {
        // Stored so showInterstitialAd can check the activity and run on its UI thread.
        savedActivity = activity;
        // Any previous interstitial is replaced without notifying invalidation listeners.
        mGoogleInterstitialAd = new InterstitialAd(activity);
        // This listener reports load results only; showInterstitialAd installs its own listener
        // before showing.
        mGoogleInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdFailureReason reason = getFailureReason(errorCode);
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
                        new Pair<String, Object>("Error Code", String.valueOf(errorCode)),
                        AdLog.reasonExtra(reason));
                listener.onInterstitialLoadFailure(reason);
            }

            @Override
            public void onAdLoaded() {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
                listener.onInterstitialReady();
            }
        });
        mGoogleInterstitialAd.setAdUnitId(config.interstitialId);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.GooglePlay, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED,
                new Pair<String, Object>("Ad Unit Id", config.interstitialId));
        mGoogleInterstitialAd.loadAd(adRequest);
    }


    // Maps Google ad error codes: 2 is a network error, 3 is no fill
    private AdFailureReason getFailureReason(int errorCode) {
        AdFailureReason reason;
        // Any other code, including negative ones, maps to UNSPECIFIED.
        switch (errorCode) {
            case 2:
                reason = AdFailureReason.NETWORK_ERROR;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                reason = AdFailureReason.NO_AD_AVAILABLE;
                break;
            default:
                reason = AdFailureReason.UNSPECIFIED;
                break;
        }
        return reason;
    }

    private boolean isBackfill() {
        // Backfill status is decided by equals against the instance Providers holds, not by the
        // config, so a second provider with the same ids counts as backfill only if equals says
        // so.
        return this.equals(Providers.getInstance().getGooglePlayBackfill());
    }

    /**
     * Returns the stored config object itself.
     */
    public GooglePlayConfig getConfig() {
        return config;
    }
}
