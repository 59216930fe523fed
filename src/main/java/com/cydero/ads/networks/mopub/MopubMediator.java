/*
 * Mediates MoPub banners and interstitials behind the shared mediator interfaces, logging each
 * step with AdLog. For interstitials, loadInterstitialAd creates a MoPubInterstitial with
 * keywords, local extras and a load listener. showInterstitialAd then swaps in a show listener and
 * remembers the caller's show listener, so activity lifecycle callbacks can report a dismissal
 * when the user returns from a MoPub activity. A destroyed activity also destroys the interstitial
 * created for it. Each banner call builds a MoPubView with autorefresh off, hands it to the
 * listener, and then loads it with Appnexus prebid keywords applied only for the duration of
 * loadAd. Protected factories and listener builders let subclasses change the SDK objects.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.util.Pair;

import com.mopub.common.MoPubBrowser;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.cydero.ads.Ads;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdMediator;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.banner.prebid.AppnexusPrebid;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MopubMediator extends EmptyActivityLifecycleCallbacks
        implements BannerAdMediator, InterstitialAdMediator {

    /**
     * Listeners notified by invalidateInterstitial; registration drops duplicates by equals.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    MopubConfig config;
    /**
     * The current interstitial: null before the first load and after a failed load or a destroyed
     * activity.
     */
    MoPubInterstitial moPubInterstitial;
    AppnexusPrebid appnexus;
    /**
     * Extras given to each new interstitial; the setter keeps this non-null.
     */
    private Map<String, Object> localInterstitialExtras = new HashMap<>();
    /**
     * Show listener of the ad now on screen, read by onActivityResumed; cleared on failure or
     * dismissal so a dismissal is reported once.
     */
    private InterstitialProviderShowListener showListener;
    /**
     * Whether the most recently resumed activity was one of MoPub's ad activities.
     */
    private boolean wasShowingMopubActivity;

    public MopubMediator(MopubConfig config,
                         AppnexusPrebid appnexus) {
        this.config = config;
        this.appnexus = appnexus;
        this.moPubInterstitial = null;
    }


    @Override
    public void loadInterstitialAd(Activity activity, final InterstitialProviderLoadListener listener) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
        // Any earlier interstitial is replaced here without being destroyed.
        moPubInterstitial = createInterstitialAd(activity, config.interstitialId);
        if (getKeywords() != null) {
            moPubInterstitial.setKeywords(getKeywords());
        }
        // Extras and listener are set before load() so the request and its callbacks use them.
        moPubInterstitial.setLocalExtras(getLocalInterstitialExtras());
        moPubInterstitial.setInterstitialAdListener(createInterstitialLoadListener(listener));
        moPubInterstitial.load();
    }

    protected DefaultInterstitialAdListener createInterstitialLoadListener(final InterstitialProviderLoadListener listener) {
        return new DefaultInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
                listener.onInterstitialReady();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                AdFailureReason reason = getFailureReason(errorCode);
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
                        new Pair<String, Object>("Error", errorCode),
                        AdLog.reasonExtra(reason));
                // The failing instance is captured first because invalidation listeners or the
                // load listener may start a new load that replaces moPubInterstitial. The field is
                // nulled only if it still holds the failed ad, so a fresh load survives.
                MoPubInterstitial failed = moPubInterstitial;
                invalidateInterstitial();
                listener.onInterstitialLoadFailure(reason);
                // Destroyed only after the caller has been told of the failure.
                failed.destroy();
                if (moPubInterstitial == failed) {
                    moPubInterstitial = null;
                }
            }
        };
    }

    @Override
    public void showInterstitialAd(Activity activity, final InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);
        if (moPubInterstitial != null && moPubInterstitial.isReady()) {
            // Remembered so onActivityResumed can report the dismissal if the SDK does not.
            this.showListener = listener;
            // Replaces the load listener, so the load callbacks stop for this ad.
            moPubInterstitial.setInterstitialAdListener(createInterstitialShowListener(listener));
            moPubInterstitial.show();
        } else {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
                    AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
            // Owners are told the ad is gone, so they stop relying on this mediator's
            // interstitial.
            invalidateInterstitial();
            listener.onInterstitialShowFailure(AdFailureReason.NO_AD_AVAILABLE);
        }
    }

    protected DefaultInterstitialAdListener createInterstitialShowListener(final InterstitialProviderShowListener listener) {
        return new DefaultInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // If a load completes while the show listener is attached, the ad is shown right
                // away and this listener stays in place.
                interstitial.setInterstitialAdListener(this);
                interstitial.show();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                AdFailureReason reason = getFailureReason(errorCode);
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
                        new Pair<String, Object>("Error", errorCode),
                        AdLog.reasonExtra(reason));
                if (interstitial != null) {
                    // The listener is detached before destroy so the destroyed ad sends no further
                    // callbacks.
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                }
                // Clearing it stops onActivityResumed from reporting a dismissal for a show that
                // failed.
                showListener = null;
                listener.onInterstitialShowFailure(reason);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
                listener.onInterstitialShown();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISMISSED);

                if (interstitial != null) {
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                }
                // Cleared before notifying, so the lifecycle path in onActivityResumed cannot
                // report this dismissal a second time.
                showListener = null;
                listener.onInterstitialDismissed();
            }
        };
    }

    @Override
    public void invalidateInterstitial() {
        // Only notifies; clearing or destroying moPubInterstitial is left to the callers.
        for (InterstitialInvalidationListener interstitialInvalidationListener : this.interstitialInvalidationListeners) {
            interstitialInvalidationListener.onInterstitialInvalidated(this);
        }
    }


    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!this.interstitialInvalidationListeners.contains(listener)) {
            this.interstitialInvalidationListeners.add(listener);
        }
    }

    /**
     * Overridden to do nothing on pause; dismissal is detected on resume only.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning from a MoPub ad activity counts as the interstitial being dismissed
        if (wasShowingMopubActivity && showListener != null && !isMopubActivity(activity)) {
            // E.g. show, then a MoPubActivity resumes (flag set true), then the app's activity
            // resumes: the flag is true, a listener is held and the activity is not MoPub's, so
            // the dismissal fires once and the listener is cleared.
            showListener.onInterstitialDismissed();
            showListener = null;
        }

        // Updated on every resume, so only the last resumed activity counts.
        wasShowingMopubActivity = isMopubActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Acts only when the destroyed activity is the one the interstitial was created with;
        // listeners are notified before the ad is destroyed and dropped.
        if (moPubInterstitial != null && moPubInterstitial.getActivity().equals(activity)) {
            invalidateInterstitial();
            moPubInterstitial.destroy();
            moPubInterstitial = null;
        }
    }

    private static boolean isMopubActivity(Activity activity) {
        // The four MoPub activity classes that count as an ad on screen.
        return activity instanceof MoPubActivity
                || activity instanceof MraidActivity
                || activity instanceof MraidVideoPlayerActivity
                || activity instanceof MoPubBrowser;
    }

    /**
     * Subclasses can override this to supply their own interstitial instance.
     */
    protected MoPubInterstitial createInterstitialAd(Activity activity, String interstitialId) {
        return new MoPubInterstitial(activity, interstitialId);
    }

    /**
     * Subclasses can override this to supply their own banner view.
     */
    protected MoPubView createMoPubBannerAd(Activity activity) {
        return new MoPubView(activity);
    }

    @Override
    public void createBannerAd(Activity activity, final BannerProviderListener listener) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_REQUESTED);
        final MoPubView moPubView = createMoPubBannerAd(activity);
        // With autorefresh off, the view loads only when loadAd is called.
        moPubView.setAutorefreshEnabled(false);
        String strKeywords = getKeywords();
        if (strKeywords != null) {
            moPubView.setKeywords(strKeywords);
        }

        // Banner handle passed to the listener; destroy tears down the MoPub view.
        final AdBanner adBanner = new AdBanner() {
            @Override
            public void destroy() {
                moPubView.destroy();
            }
        };

        // onBannerCreated is skipped for a null listener, but loading still goes ahead.
        if (listener != null) {
            listener.onBannerCreated(moPubView, adBanner);
        }

        // The view is handed out before its load starts.
        loadBannerAd(moPubView, listener, adBanner);
    }

    public Map<String, Object> getLocalInterstitialExtras() {
        return localInterstitialExtras;
    }

    public void setLocalInterstitialExtras(Map<String, Object> extras) {
        // Null becomes an empty map, and an existing interstitial gets the new extras right away.
        localInterstitialExtras = extras != null ? extras : new HashMap<String, Object>();
        if (moPubInterstitial != null) {
            moPubInterstitial.setLocalExtras(localInterstitialExtras);
        }
    }

    protected void loadBannerAd(final MoPubView moPubView, final BannerProviderListener listener, final AdBanner adBanner) {
        moPubView.setAdUnitId(config.bannerId);
        moPubView.setBannerAdListener(createBannerAdListener(listener, adBanner));
        // Prebid keywords are set only around loadAd and removed right after, then set again on
        // the view by the listener after each result.
        appnexus.setPreBidKeywords(moPubView);
        moPubView.loadAd();
        appnexus.removePreBidKeywords(moPubView);
    }

    protected MoPubView.BannerAdListener createBannerAdListener(final BannerProviderListener listener, final AdBanner adBanner) {
        return new EmptyBannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_SUCCEEDED);
                listener.onBannerAdLoaded();
                appnexus.setPreBidKeywords(moPubView);
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_FAILED,
                        new Pair<String, Object>("Error", moPubErrorCode),
                        AdLog.reasonExtra(getFailureReason(moPubErrorCode)));
                listener.onBannerLoadFailed(adBanner, getFailureReason(moPubErrorCode));
                appnexus.setPreBidKeywords(moPubView);
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                listener.onBannerClicked();
            }
        };
    }


    protected String getKeywords() {
        // Keywords come from the global keyword store in MoPub's string format.
        return Ads.getKeywordStore().toMopubString();
    }

    /**
     * NO_FILL gives NO_AD_AVAILABLE, NETWORK_TIMEOUT and NETWORK_INVALID_STATE give NETWORK_ERROR,
     * and every other code gives UNSPECIFIED.
     */
    static AdFailureReason getFailureReason(MoPubErrorCode moPubErrorCode) {
        AdFailureReason reason;
        switch (moPubErrorCode) {
            case NO_FILL:
                reason = AdFailureReason.NO_AD_AVAILABLE;
                break;
            case NETWORK_TIMEOUT:
            case NETWORK_INVALID_STATE:
                reason = AdFailureReason.NETWORK_ERROR;
                break;
            default:
                reason = AdFailureReason.UNSPECIFIED;
                break;
        }
        return reason;
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.MoPub;
    }
}
