/*
 * Activity that hosts the MoPub medium-rectangle view from IntMoPubMed as an interstitial screen.
 * The view's load and failure callbacks are forwarded to the interstitial manager as custom-event
 * load results, and each is logged as a show stage.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.view.View;

import com.mopub.mobileads.MoPubView;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.AdInterstitialActivity;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.ads.interstitial.InterstitialManager;

public class MoPubMedRectInterstitialActivity extends AdInterstitialActivity {
    private static final String TAG = AdInterstitialActivity.class.getCanonicalName();
    private com.mopub.mobileads.MoPubView moPubView;

    @Override
    protected AdapterType getAdapter() {
        return AdapterType.MoPubMed;
    }

    @Override
    protected View getView() {
        // The view comes from IntMoPubMed rather than being created here, so this activity relies
        // on that class having prepared it.
        moPubView = IntMoPubMed.getView();

        moPubView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
            @Override
            public void OnAdLoaded(MoPubView moPubView) {
                analytics(AdEvent.Stage.SHOW, "success/ad_loaded");
                // Tells the manager the custom event loaded, so the manager treats this as a
                // successful load.
                InterstitialManager.getInstance().customEventDidLoadAd();
            }
        });
        moPubView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
            @Override
            public void OnAdFailed(MoPubView moPubView) {
                analytics(AdEvent.Stage.SHOW, "failure/ad_failed");
                // Tells the manager the custom event failed to load, leaving the next step to the
                // manager.
                InterstitialManager.getInstance().customEventDidFailToLoadAd();
            }
        });

        return moPubView;
    }
}
