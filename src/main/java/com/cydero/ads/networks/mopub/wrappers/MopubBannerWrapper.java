/*
 * loadBanner accepts only an Activity context and asks the provider for a banner through
 * placeBannerAd. It relays the provider's created, loaded, failed and clicked callbacks to MoPub's
 * listener. The banner handle captured on creation is kept in a field so that onInvalidate can
 * destroy it later.
 */
package com.cydero.ads.networks.mopub.wrappers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import java.util.Map;

/**
 * Exposes a {@link BannerAdProvider} to MoPub as a custom banner event, forwarding the
 * provider's callbacks to MoPub and posting analytics events for them.
 */
public abstract class MopubBannerWrapper<T extends BannerAdProvider> extends CustomEventBanner {

    /**
     * Set by the provider's onBannerCreated callback; null until a banner is created and again
     * after invalidation.
     */
    private AdBanner adBanner;
    protected final T provider;

    public MopubBannerWrapper(T provider) {
        this.provider = provider;
    }

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Providers need an Activity, so any other context fails at once with UNSPECIFIED and no
        // analytics event is posted.
        if (context instanceof Activity) {
            postEvent(EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE);
            placeBannerAd(provider, (Activity) context, serverExtras, new BannerProviderListener() {
                // Kept per load so that onBannerAdLoaded can hand MoPub the view created earlier;
                // if the load completes without onBannerCreated, MoPub receives null.
                View bannerView;

                @Override
                public void onBannerCreated(View value, AdBanner adBanner) {
                    bannerView = value;
                    MopubBannerWrapper.this.adBanner = adBanner;
                }

                @Override
                public void onBannerAdLoaded() {
                    customEventBannerListener.onBannerLoaded(bannerView);
                    postEvent(EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE);
                }

                @Override
                public void onBannerLoadFailed(AdBanner banner, AdFailureReason adFailureReason) {
                    // Every provider failure reason becomes UNSPECIFIED for MoPub, and the
                    // specific reason survives only in the analytics event.
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
                    postEvent(EventType.AD_LOAD_FAILED, adFailureReason);
                }

                @Override
                public void onBannerClicked() {
                    customEventBannerListener.onBannerClicked();
                    postEvent(EventType.AD_CLICKED, AdFailureReason.NONE);
                }
            });
        } else {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    protected void onInvalidate() {
        // The null check makes repeated invalidation harmless, and clearing the field drops the
        // reference to the destroyed banner.
        if (adBanner != null) {
            adBanner.destroy();
            adBanner = null;
        }
    }

    public T getProvider() {
        return provider;
    }

    /**
     * The default ignores the extras and passes only the activity and listener, but a subclass can
     * override this to use the server extras.
     */
    protected void placeBannerAd(T provider, Activity activity, Map<String, String> extras, BannerProviderListener bannerProviderListener) {
        provider.createBannerAd(activity, bannerProviderListener);
    }

    private void postEvent(EventType eventType, AdFailureReason reason) {
        // Each event is tagged with the wrapped provider's network, so one wrapper class reports
        // correctly for whichever network it wraps.
        AdEventManager.postEvent(eventType, reason, provider.network(), AdType.BANNER, false);
    }
}
