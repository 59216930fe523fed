package com.cydero.ads.interstitial.medrect;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for interstitial providers that show a medium-rectangle banner in a MedrectFragment dialog
 * set up from a MedrectConfig.
 */
public abstract class MedrectProvider extends EmptyActivityLifecycleCallbacks {

    /**
     * The broadcast the app listens for to start its remove-ads flow.
     */
    public static final String ACTION_REMOVE_ADS = "com.cydero.ads.remove_ads";

    protected final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    protected final MedrectConfig medrectConfig;

    public MedrectProvider(MedrectConfig medrectConfig) {
        this.medrectConfig = medrectConfig;
    }

    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
    }

    /**
     * Shows adView in a MedrectFragment. Shown and dismissed go to the listener; the remove-ads
     * button sends the remove-ads broadcast.
     */
    protected void displayMedrect(final Activity activity, View adView, final InterstitialProviderShowListener listener) {
        new MedrectFragment.Builder()
                .withAdView(adView)
                .withAutoDismiss(medrectConfig.autoDismiss && medrectConfig.timeoutMillis > 0)
                .withRemoveAdsEnabled(medrectConfig.removeAdsEnabled)
                .withTimeout(medrectConfig.timeoutMillis)
                .withListener(new MedrectFragmentListener() {
                    @Override
                    public void onShown() {
                        listener.onInterstitialShown();
                    }

                    @Override
                    public void onDismissed() {
                        listener.onInterstitialDismissed();
                    }

                    @Override
                    public void onRemoveAdsClicked() {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_REMOVE_ADS));
                    }
                })
                .show(activity);
    }
}
