/*
 * Adapter for AppLovin. `init` starts the SDK with the manager's activity, and loading only logs
 * because the ad is fetched when shown. Showing starts AppLovinInterstitialActivity from the
 * manager's activity.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;
import android.content.Intent;

import com.applovin.sdk.AppLovinSdk;
import com.renvifen.core.ads.interstitial.InterstitialManager;

public class IntAppLovin extends BaseInterstitialAdapter {
    private static final String TAG = IntAppLovin.class.getCanonicalName();

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();
        // Requires `InterstitialManager.init` to have run, since `getInstance` returns null before
        // that.
        AppLovinSdk.initializeSdk(InterstitialManager.getInstance().getActivity());
    }

    @Override
    public void loadInterstitial() {
        // Nothing is preloaded; AppLovinInterstitialActivity fetches the ad when it opens.
        super.loadInterstitial();
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        Activity activity = InterstitialManager.getInstance().getActivity();
        // The started activity reports success or failure back to the manager itself.
        activity.startActivity(new Intent(activity, AppLovinInterstitialActivity.class));
    }
}
