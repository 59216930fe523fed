/*
 * Adapter for Appssavvy. `init` and load only log; showing starts AppssavvyInterstitialActivity
 * from InterstitialManager's activity, and that activity fetches the ad and reports the result.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;
import android.content.Intent;

import com.renvifen.core.ads.interstitial.InterstitialManager;

public class IntAppssavvy  extends BaseInterstitialAdapter {
    private static final String TAG = IntAppssavvy.class.getCanonicalName();

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        Activity activity = InterstitialManager.getInstance().getActivity();
        // Requires `InterstitialManager.init` to have run, because the activity is taken from its
        // shared instance.
        activity.startActivity(new Intent(activity, AppssavvyInterstitialActivity.class));
    }
}
