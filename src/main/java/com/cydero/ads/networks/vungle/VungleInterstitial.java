/*
 * Runs a Vungle incentivized ad as a MoPub custom interstitial through the shared Vungle provider
 * from Providers. Loading asks that provider to load and showing asks it to show, and its
 * callbacks are translated into MoPub listener calls. The activity comes from the constructor, not
 * from the context MoPub passes. The listener stored by the load is used by the show.
 */
package com.cydero.ads.networks.vungle;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;

import java.util.Map;

/**
 * Plays a Vungle video as a MoPub custom interstitial, through the shared Vungle provider. No
 * reward is handed out for it.
 */
public abstract class VungleInterstitial extends CustomEventInterstitial {

    /**
     * Fixed at construction and used by both load and show. If it is null, the load fails at once
     * with UNSPECIFIED.
     */
    private final Activity activity;
    private CustomEventInterstitialListener customEventInterstitialListener;

    public VungleInterstitial(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.customEventInterstitialListener = customEventInterstitialListener;
        if (activity == null) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }
        // Providers is asked again on each call; this class keeps no reference to the provider.
        Providers.getInstance().getVungle(activity).loadIncentivized(activity, new IncentivizedProviderLoadListener() {
            @Override
            public void onIncentivizedReady() {
                customEventInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                // NO_AD_AVAILABLE becomes NO_FILL; every other reason becomes UNSPECIFIED.
                customEventInterstitialListener.onInterstitialFailed(reason == AdFailureReason.NO_AD_AVAILABLE ? MoPubErrorCode.NO_FILL : MoPubErrorCode.UNSPECIFIED);
            }
        });
    }

    @Override
    protected void showInterstitial() {
        final CustomEventInterstitialListener listener = customEventInterstitialListener;
        // The listener copied above keeps these callbacks working even if onInvalidate clears the
        // field while the ad plays.
        Providers.getInstance().getVungle(activity).showIncentivized(activity, new IncentivizedProviderShowListener() {
            @Override
            public void onIncentivizedAdShown() {
                listener.onInterstitialShown();
            }

            @Override
            public void onIncentivizedAdFinished() {
                // The end of the video counts as the interstitial being dismissed.
                listener.onInterstitialDismissed();
            }

            // Reward and remove-ads callbacks are ignored, so watching this ad grants nothing.
            @Override
            public void onReward(boolean rewarded) {
            }

            @Override
            public void onRemoveAds(Context context) {
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                // Every show failure is reported as UNSPECIFIED, whatever the reason.
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        });
    }

    @Override
    protected void onInvalidate() {
        customEventInterstitialListener = null;
    }
}
