/*
 * Test adapter that logs each lifecycle call and, on show, opens TestInterstitialActivity from the
 * manager's activity in place of a real ad network.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.renvifen.core.ads.interstitial.InterstitialManager;

public class IntTestAdapter extends BaseInterstitialAdapter {
    private static final String TAG = IntTestAdapter.class.getCanonicalName();

    @Override
    public String getTAG() { return TAG; }

    @Override
    public void init() {
        super.init();

        Log.i(TAG, "init()");
    }

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();

        Log.i(TAG, "loadInterstitial()");
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();

        Log.i(TAG, "showInterstitial()");

        // Uses the manager's current activity as the context to start the test screen.
        Activity ctx = InterstitialManager.getInstance().getActivity();
        Intent intent = new Intent(ctx, TestInterstitialActivity.class);
        ctx.startActivity(intent);
    }
}
