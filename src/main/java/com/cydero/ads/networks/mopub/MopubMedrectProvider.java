/*
 * Serves a MoPub medium-rectangle view through the interstitial provider interface. A load
 * destroys any earlier view and builds a fresh MoPubView with optional keywords and location and
 * the configured medrect ad unit id. It then relays the view's load result to the caller's
 * listener and writes log entries for each step. A show hands the current view to the inherited
 * displayMedrect, or reports NO_AD_AVAILABLE when there is none. Invalidation clears the single
 * shared view and notifies the invalidation listeners, and it also runs when the activity pauses.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.location.Location;
import android.util.Pair;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydero.ads.Ads;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.interstitial.medrect.MedrectConfig;
import com.cydero.ads.interstitial.medrect.MedrectProvider;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

public class MopubMedrectProvider extends MedrectProvider implements InterstitialAdProvider {

    /**
     * The one view this provider owns: null before the first load and after invalidation, and
     * replaced on every load.
     */
    private MoPubView moPubView;

    private final MopubConfig mopubConfig;

    public MopubMedrectProvider(MedrectConfig medrectConfig, MopubConfig mopubConfig) {
        super(medrectConfig);

        this.mopubConfig = mopubConfig;
    }

    @Override
    public void loadInterstitialAd(Activity activity, final InterstitialProviderLoadListener listener) {
        // The old view is destroyed before the field is overwritten, so only one MoPubView is ever
        // held and the replaced one is released rather than left alive.
        if (moPubView != null) {
            moPubView.destroy();
        }
        moPubView = new MoPubView(activity);
        String mopubString = Ads.getKeywordStore().toMopubString();
        // Keywords and location are optional targeting, and each is applied only when a value is
        // available.
        if (mopubString != null) {
            moPubView.setKeywords(mopubString);
        }

        Location loc = Utils.getLocation(activity);
        if (loc != null) {
            moPubView.setLocation(loc);
        }

        moPubView.setAdUnitId(mopubConfig.medrectId);
        // Only the load and failure callbacks are overridden; they turn the banner outcome into
        // the interstitial listener's ready or load-failure call.
        moPubView.setBannerAdListener(new EmptyBannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
                listener.onInterstitialReady();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // The MoPub error code is mapped to the shared failure reason for the listener,
                // while the raw code is still logged next to it.
                AdFailureReason adFailureReason = MopubMediator.getFailureReason(errorCode);
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
                        new Pair<String, Object>("Error", errorCode), AdLog.reasonExtra(adFailureReason));
                listener.onInterstitialLoadFailure(adFailureReason);
            }
        });
        // The request is logged before loadAd so that its entry precedes any success or failure
        // entry from the callbacks.
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
        moPubView.loadAd();
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener interstitialProviderShowListener) {
        // Showing depends on an earlier load, whose view is handed to displayMedrect.
        if (moPubView != null) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);
            displayMedrect(activity, moPubView, interstitialProviderShowListener);
        } else {
            AdFailureReason noAdAvailable = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.MoPubMedrect, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(noAdAvailable));
            interstitialProviderShowListener.onInterstitialShowFailure(noAdAvailable);
        }
    }

    @Override
    public void invalidateInterstitial() {
        if (moPubView != null) {
            moPubView.destroy();
            // With the field cleared, a later show reports NO_AD_AVAILABLE until the next load.
            moPubView = null;
        }
        // Listeners are notified even when there was no view to destroy.
        for (InterstitialInvalidationListener l : interstitialInvalidationListeners) {
            l.onInterstitialInvalidated(this);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing drops the ad, so a new load is needed after resume before anything can be shown.
        invalidateInterstitial();
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.MoPubMedrect;
    }
}
