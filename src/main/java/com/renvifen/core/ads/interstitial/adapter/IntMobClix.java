/*
 * Shows an interstitial by opening MobClixMedRectInterstitialActivity; init and load only defer to
 * the base class, so all ad loading happens inside that activity.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;
import android.content.Intent;

import com.renvifen.core.ads.interstitial.InterstitialManager;

public class IntMobClix extends BaseInterstitialAdapter {
    private static final String TAG = IntMobClix.class.getCanonicalName();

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
        // The manager's activity is used to start the ad activity, which reports its own success
        // or failure.
        Activity activity = InterstitialManager.getInstance().getActivity();
        Intent intent = new Intent(activity, MobClixMedRectInterstitialActivity.class);
        activity.startActivity(intent);
    }
}
