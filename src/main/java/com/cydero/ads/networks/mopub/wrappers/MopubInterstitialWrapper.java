/*
 * Lets MoPub drive an interstitial provider. MoPub calls loadInterstitial, then showInterstitial,
 * then onInvalidate. Each provider callback is passed first to MoPub's listener and then posted to
 * AdEventManager as an interstitial, non-backfill event. The load stores the listener and the
 * activity in fields that the show reads, so the show relies on a load having run first.
 * onInvalidate clears both fields and asks the provider to release its interstitial.
 */
package com.cydero.ads.networks.mopub.wrappers;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import java.util.Map;

/**
 * Exposes an {@link InterstitialAdProvider} to MoPub as a custom interstitial event, forwarding
 * the provider's callbacks to MoPub and posting analytics events for them.
 */
public abstract class MopubInterstitialWrapper<T extends InterstitialAdProvider> extends CustomEventInterstitial {

    /**
     * Subclasses choose the provider type. The provider also supplies the network named in every
     * event this class posts.
     */
    protected final T provider;
    /**
     * The activity the interstitial was loaded for; the show uses it too.
     */
    private Activity activity;
    /**
     * Set on each load and cleared on invalidate. The show copies it, so its callbacks keep the
     * listener of that load.
     */
    private CustomEventInterstitialListener customEventInterstitialListener;

    public MopubInterstitialWrapper(T provider) {
        this.provider = provider;
    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.customEventInterstitialListener = customEventInterstitialListener;
        // Provider interstitials need an Activity. Any other context fails at once, with no
        // analytics event.
        if (context instanceof Activity) {
            activity = (Activity) context;
            // The request event is posted before the provider is asked, so it comes before any
            // ready or failure event the provider reports.
            postEvent(EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE);
            provider.loadInterstitialAd(activity, new InterstitialProviderLoadListener() {
                @Override
                public void onInterstitialReady() {
                    // In every callback here, MoPub is told first and analytics second.
                    customEventInterstitialListener.onInterstitialLoaded();
                    postEvent(EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE);
                }

                @Override
                public void onInterstitialLoadFailure(AdFailureReason reason) {
                    customEventInterstitialListener.onInterstitialFailed(toMoPubErrorCode(reason));
                    postEvent(EventType.AD_LOAD_FAILED, reason);
                }
            });
        } else {
            // A non-Activity context fails as UNSPECIFIED, so MoPub does not treat it as a
            // no-fill.
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    protected void showInterstitial() {
        // Copied into a local so the callbacks still reach MoPub's listener if onInvalidate nulls
        // the field while the ad is on screen.
        final CustomEventInterstitialListener listener = customEventInterstitialListener;
        provider.showInterstitialAd(activity, new InterstitialProviderShowListener() {
            @Override
            public void onInterstitialShown() {
                listener.onInterstitialShown();
                postEvent(EventType.AD_DISPLAYED, AdFailureReason.NONE);
            }

            @Override
            public void onInterstitialClicked() {
                listener.onInterstitialClicked();
                postEvent(EventType.AD_CLICKED, AdFailureReason.NONE);
            }

            @Override
            public void onInterstitialDismissed() {
                listener.onInterstitialDismissed();
                postEvent(EventType.AD_DISMISSED, AdFailureReason.NONE);
            }

            @Override
            public void onInterstitialShowFailure(AdFailureReason reason) {
                listener.onInterstitialFailed(toMoPubErrorCode(reason));
                postEvent(EventType.AD_DISPLAY_FAILED, reason);
            }
        });
    }

    @Override
    protected void onInvalidate() {
        provider.invalidateInterstitial();
        // Releases the listener and activity references so this wrapper no longer holds the
        // activity after MoPub invalidates it.
        customEventInterstitialListener = null;
        activity = null;
    }

    public T getProvider() {
        return provider;
    }

    /**
     * No fill is passed on as NO_FILL, so MoPub moves to its next network; anything else is
     * UNSPECIFIED.
     */
    private static MoPubErrorCode toMoPubErrorCode(AdFailureReason reason) {
        return reason == AdFailureReason.NO_AD_AVAILABLE ? MoPubErrorCode.NO_FILL : MoPubErrorCode.UNSPECIFIED;
    }

    private void postEvent(EventType eventType, AdFailureReason reason) {
        // Every event is tagged INTERSTITIAL with isBackfill false. For example, a load failure
        // with NO_AD_AVAILABLE posts AD_LOAD_FAILED with that reason, while MoPub receives
        // NO_FILL.
        AdEventManager.postEvent(eventType, reason, provider.network(), AdType.INTERSTITIAL, false);
    }
}
