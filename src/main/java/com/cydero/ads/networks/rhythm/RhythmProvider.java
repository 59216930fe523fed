/*
 * Serves Rhythm banner and interstitial ads to the ad manager and logs each step. An interstitial
 * goes through loadInterstitialAd, which keeps the view in the adView field only once the SDK
 * reports it ready, and then through showInterstitialAd, which presents that view and records the
 * caller in showListener. Dismissal is reported either by the SDK's didDismissInterstitial or, as
 * a fallback, when a non-Rhythm activity resumes; whichever runs first clears showListener, so the
 * caller is told only once. Pausing an activity invalidates the cached interstitial and notifies
 * the registered invalidation listeners. Banners are independent: each createBannerAd call builds
 * its own view.
 */
package com.cydero.ads.networks.rhythm;

import android.app.Activity;
import android.util.Pair;

import com.qualara.sdk.AdParameters;
import com.qualara.sdk.NoAdReason;
import com.qualara.sdk.RhythmActivity;
import com.qualara.sdk.display.AdStatus;
import com.qualara.sdk.display.AdUnit;
import com.qualara.sdk.display.DisplayAdPlacement;
import com.qualara.sdk.display.RhythmDisplayAdView;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;

import java.util.ArrayList;
import java.util.List;

import static com.cydero.ads.utils.logging.enums.AdNetwork.Rhythm;
import static com.cydero.analytics.model.AdType.BANNER;
import static com.cydero.analytics.model.AdType.INTERSTITIAL;
import static com.cydero.analytics.model.AdType.NONE;
import static com.cydero.ads.utils.logging.enums.EventType.AD_DISMISSED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_DISPLAYED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_DISPLAY_FAILED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_LOAD_FAILED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_LOAD_REQUESTED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_LOAD_SUCCEEDED;
import static com.cydero.ads.utils.logging.enums.EventType.AD_NETWORK_CONFIGURED;
import static com.cydero.ads.utils.logging.enums.SystemLayer.PROVIDER;

public class RhythmProvider extends EmptyActivityLifecycleCallbacks implements BannerAdProvider, InterstitialAdProvider {

    /**
     * Every listener here is notified on each invalidateInterstitial call.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();

    /**
     * Holds the interstitial that reached onAdReady and has not been invalidated since; while it
     * is null, showInterstitialAd fails with NO_AD_AVAILABLE.
     */
    private RhythmDisplayAdView adView;

    private final RhythmConfig config;

    public RhythmProvider(RhythmConfig config) {
        this.config = config;
        // The app id is set through the SDK's static AdParameters rather than on each view, before
        // this provider creates any ad view.
        AdParameters.setAppId(config.appId);
        AdLog.log(PROVIDER, Rhythm, NONE, AD_NETWORK_CONFIGURED,
                new Pair<String, Object>("App Id", config.appId));
    }

    @Override
    public void loadInterstitialAd(Activity activity, final InterstitialProviderLoadListener listener) {
        // This local view shadows the field and replaces it only in onAdReady, so a failed load
        // leaves any earlier ready ad in place.
        final RhythmDisplayAdView adView = new RhythmDisplayAdView(activity, AdUnit.interstitial, DisplayAdPlacement.screenchange);
        adView.setAdEventListener(new EmptyAdEventListener() {
            @Override
            public void onAdReady(RhythmDisplayAdView rhythmDisplayAdView, AdStatus adStatus) {
                RhythmProvider.this.adView = rhythmDisplayAdView;
                AdLog.log(PROVIDER, Rhythm, INTERSTITIAL, AD_LOAD_SUCCEEDED);
                listener.onInterstitialReady();
            }

            @Override
            public void onNoAdReceived(RhythmDisplayAdView rhythmDisplayAdView, NoAdReason noAdReason) {
                // Every no-ad reason from the SDK maps to NO_AD_AVAILABLE; the SDK's own reason is
                // only logged.
                final AdFailureReason failureReason = AdFailureReason.NO_AD_AVAILABLE;
                AdLog.log(PROVIDER, Rhythm, INTERSTITIAL, AD_LOAD_FAILED, new Pair<String, Object>("Error", noAdReason), AdLog.reasonExtra(failureReason));
                listener.onFailure(failureReason);
            }
        });
        adView.setMediaType("video");
        AdLog.log(PROVIDER, Rhythm, INTERSTITIAL, AD_LOAD_REQUESTED);
        adView.requestNewAd();
    }

    /**
     * Caller of the interstitial currently on screen, shared by didDismissInterstitial and
     * onActivityResumed and cleared by whichever of them reports dismissal first.
     */
    private InterstitialProviderShowListener showListener;

    @Override
    public void showInterstitialAd(Activity activity, final InterstitialProviderShowListener listener) {
        if (adView != null) {
            // This replaces the load-time listener, so from here on only dismissal is observed for
            // this view.
            adView.setAdEventListener(new EmptyAdEventListener() {
                @Override
                public void didDismissInterstitial(RhythmDisplayAdView rhythmDisplayAdView) {
                    AdLog.log(PROVIDER, Rhythm, INTERSTITIAL, AD_DISMISSED);
                    if (showListener != null) {
                        showListener.onInterstitialDismissed();
                    }
                    showListener = null;
                }
            });
            showListener = listener;
            AdLog.log(PROVIDER, Rhythm, INTERSTITIAL, AD_DISPLAYED);
            // The caller is told the ad is shown before showAsTakeover is called, not after the
            // SDK presents it.
            listener.onInterstitialShown();
            adView.showAsTakeover();
        } else {
            final AdFailureReason failureReason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(PROVIDER, Rhythm, INTERSTITIAL, AD_DISPLAY_FAILED, AdLog.reasonExtra(failureReason));
            listener.onFailure(failureReason);
        }
    }

    @Override
    public void invalidateInterstitial() {
        if (adView != null) {
            adView.cancel();
            adView = null;
        }
        // Listeners are notified even when no ad was cached, which happens on every activity
        // pause.
        for (InterstitialInvalidationListener listener : interstitialInvalidationListeners) {
            listener.onInterstitialInvalidated(this);
        }
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        // contains compares with equals, so registering the same listener twice adds it once.
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Any paused activity drops the cached interstitial, so a later showInterstitialAd fails
        // with NO_AD_AVAILABLE until a new load completes.
        invalidateInterstitial();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming any activity other than a RhythmActivity while a show is pending counts as
        // dismissal; a RhythmActivity resuming is ignored.
        if (!(activity instanceof RhythmActivity) && showListener != null) {
            AdLog.log(PROVIDER, Rhythm, INTERSTITIAL, AD_DISMISSED);
            showListener.onInterstitialDismissed();
            showListener = null;
        }
    }

    @Override
    public void createBannerAd(Activity activity, final BannerProviderListener listener) {
        AdLog.log(PROVIDER, Rhythm, BANNER, AD_LOAD_REQUESTED);
        // Each call builds a fresh in-page view and stores nothing on the provider, so separate
        // banners share no state.
        final RhythmDisplayAdView view = new RhythmDisplayAdView(activity, AdUnit.banner, DisplayAdPlacement.inpage);
        // Destroying the banner cancels its view; the same object goes to both onBannerLoadFailed
        // and onBannerCreated.
        final AdBanner banner = new AdBanner() {
            @Override
            public void destroy() {
                AdLog.log(PROVIDER, Rhythm, BANNER, AD_DISMISSED);
                view.cancel();
            }
        };
        view.setAdEventListener(new EmptyAdEventListener() {
            @Override
            public void onAdReady(RhythmDisplayAdView rhythmDisplayAdView, AdStatus adStatus) {
                // The banner is logged as displayed as soon as it is ready, because the view was
                // already handed to the caller.
                AdLog.log(PROVIDER, Rhythm, BANNER, AD_LOAD_SUCCEEDED);
                AdLog.log(PROVIDER, Rhythm, BANNER, AD_DISPLAYED);
                listener.onBannerAdLoaded();
            }

            @Override
            public void onNoAdReceived(RhythmDisplayAdView rhythmDisplayAdView, NoAdReason noAdReason) {
                final AdFailureReason failureReason = AdFailureReason.NO_AD_AVAILABLE;
                AdLog.log(PROVIDER, Rhythm, BANNER, AD_LOAD_FAILED, new Pair<String, Object>("Error", noAdReason), AdLog.reasonExtra(failureReason));
                listener.onBannerLoadFailed(banner, failureReason);
            }

            @Override
            public void onAdClick(RhythmDisplayAdView rhythmDisplayAdView, String s) {
                listener.onBannerClicked();
            }
        });
        view.requestNewAd();
        // The view is handed out right after the request, without waiting for onAdReady or
        // onNoAdReceived, so the caller may hold it while it is still loading.
        listener.onBannerCreated(view, banner);
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.Rhythm;
    }
}
