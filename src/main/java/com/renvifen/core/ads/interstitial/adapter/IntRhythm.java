/*
 * Wraps a Rhythm InterstitialAdView for the interstitial manager. init chooses an ad unit by
 * tablet flag and an app id by Kindle, tablet or phone, then requests the first ad. A loaded flag
 * set by the listener decides whether load requests again, whether show can display, and whether
 * cache reports success.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;
import android.util.Log;

import com.qualara.sdk.AdParameters;
import com.qualara.sdk.NoAdReason;
import com.qualara.sdk.display.AdEventListener;
import com.qualara.sdk.display.AdUnit;
import com.qualara.sdk.display.AdView;
import com.qualara.sdk.display.InterstitialAdView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

public class IntRhythm extends BaseInterstitialAdapter {
    private static final String TAG = IntRhythm.class.getCanonicalName();
    private InterstitialAdView mRhythm;
    /**
     * Set to true only by onAdReady; cleared after each show and when no ad is received.
     */
    private boolean mIsLoaded;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();
        Activity act = InterstitialManager.getInstance().getActivity();

        // Tablets request the full-page glossy unit; other devices use the view's default unit.
        if (Config.IS_TABLET) {
            this.mRhythm = new InterstitialAdView(act, AdUnit.fullPageGlossy);
        } else {
            this.mRhythm = new InterstitialAdView(act);
        }

        // Kindle is tested before tablet, so a Kindle tablet uses the Kindle app id. The id is set
        // globally through AdParameters.
        if (Config.isKindle()) {
            analytics(AdEvent.Stage.INIT, "kindle");
            AdParameters.setAppId(AdConfig.getCurrentConfiguration().getRhythmKindleAppId());
        } else if (Config.IS_TABLET) {
            analytics(AdEvent.Stage.INIT, "tablet");
            AdParameters.setAppId(AdConfig.getCurrentConfiguration().getRhythmTabletAppId());
        } else {
            analytics(AdEvent.Stage.INIT, "not-kindle");
            AdParameters.setAppId(AdConfig.getCurrentConfiguration().getRhythmAppId());
        }
        mIsLoaded = false;

        // The listener is attached before the first request so that early callbacks such as
        // onAdReady are not missed.
        mRhythm.setAdEventListener(this._rhythmListener);

        if (!mIsLoaded) {
            mRhythm.requestNewAd();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();

        // Skips the request while an ad is already loaded, so a ready ad is kept rather than
        // replaced.
        if (!mIsLoaded) {
            mRhythm.requestNewAd();
        }
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        if (mIsLoaded) {
            onSuccess();
            mRhythm.showAsTakeover();
            // Clearing the flag after showing makes the next loadInterstitial request a fresh ad.
            mIsLoaded = false;
        } else {
            analytics(AdEvent.Stage.SHOW, "failure/not_loaded");
            Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", "rhythm"));
            onFailure();
            InterstitialManager.getInstance().showFailover();
        }
    }

    private AdEventListener _rhythmListener = new AdEventListener() {

        @Override
        public void onNoAdReceived(AdView foo, NoAdReason reason) {
            analytics(AdEvent.Stage.LOAD, "failure/no_ad_received");
            mIsLoaded = false;
            Log.e(TAG, "Rhythm says no ad received");
            onFailure();
        }

        @Override
        public void onWillRequestAd(AdView foo) {
            analytics(AdEvent.Stage.LOAD, "will_request");
            GameContext.getInstance().log().d(TAG, "Rhythm says it'll request.");
        }

        @Override
        public void onAdReceived(AdView foo) {
            analytics(AdEvent.Stage.LOAD, "ad_received");
            GameContext.getInstance().log().d(TAG, "Rhythm interstitial returned an ad.");
        }

        @Override
        public void onAdReady(AdView foo) {
            analytics(AdEvent.Stage.LOAD, "ad_ready");
            mIsLoaded = true;
            GameContext.getInstance().log().d(TAG, "Rhythm says it's ready.");
        }
    };

    @Override
    public void cache() {
        super.cache();
        if (!mIsLoaded) {
            analytics(AdEvent.Stage.CACHE, "failure/not_loaded");
            Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", "rhythm"));
            onFailure();
        } else {
            analytics(AdEvent.Stage.CACHE, "success/is_loaded");
        }
    }

}
