/*
 * Replaces the interstitial manager when the format is switched off. Neither method looks at the
 * activity or a mediator, and the empty base class drops lifecycle events.
 */
package com.cydero.ads.interstitial.impls;

import android.app.Activity;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Used when interstitials are off in the config: every load and show fails at once.
 */
public class InterstitialAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements InterstitialAdManager {
    @Override
    public void loadInterstitialAd(Activity activity, InterstitialLoadListener listener) {
        listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialShowListener listener) {
        // Even a null activity gets SYSTEM_UNINITIALIZED, not NO_ACTIVITY.
        listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }
}
