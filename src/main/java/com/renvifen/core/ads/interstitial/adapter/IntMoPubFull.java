/*
 * Wraps a MoPub full-screen interstitial for the interstitial manager. init builds it with the
 * configured id, test flag, keywords, location awareness and listener. load and show then drive
 * it, and invalidate destroys it. Load results arrive through the listener, and a show with
 * nothing ready falls back to the manager's failover.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.MoPubKeywords;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

public class IntMoPubFull extends BaseInterstitialAdapter {
    private static final String TAG = IntMoPubFull.class.getCanonicalName();
    private MoPubInterstitial mMoPubFullscreen;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();

        Activity act = InterstitialManager.getInstance().getActivity();
        mMoPubFullscreen = new MoPubInterstitial(act, AdConfig.getCurrentConfiguration().getMopubFullscreenId());
        // Testing mode is switched on only when the build mode string is exactly "test".
        if ("test".equals(Config.MODE)) {
            mMoPubFullscreen.setTesting(true);
        }
        // Keywords are built once at init, so later changes to what MoPubKeywords reports are not
        // sent until init runs again.
        MoPubKeywords keywords = new MoPubKeywords();
        mMoPubFullscreen.setKeywords(keywords.toString());
        mMoPubFullscreen.setLocationAwareness(MoPubView.LocationAwareness.LOCATION_AWARENESS_NORMAL);
        mMoPubFullscreen.setListener(_mpListener);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The null check covers invalidate being called before init has created the interstitial.
        if (mMoPubFullscreen != null) mMoPubFullscreen.destroy();
    }

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();
        mMoPubFullscreen.load();
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        // isReady() reflects the last load. When it is false, the failure is logged and reported,
        // and the manager's failover takes over.
        if (mMoPubFullscreen.isReady()) {
            onSuccess();
            mMoPubFullscreen.show();
        } else {
            analytics(AdEvent.Stage.SHOW, "failure/not_ready");
            Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", "mopubfullscreen"));
            onFailure();
            InterstitialManager.getInstance().showFailover();
        }
    }

    /**
     * Handles only load outcomes: success is just logged, and failure is reported to the base
     * adapter.
     */
    private MoPubInterstitial.MoPubInterstitialListener _mpListener = new MoPubInterstitial.MoPubInterstitialListener() {
        @Override
        public void OnInterstitialLoaded() {
            analytics(AdEvent.Stage.LOAD, "interstitial_loaded");
        }

        @Override
        public void OnInterstitialFailed() {
            analytics(AdEvent.Stage.LOAD, "failure/interstitial_failed");
            onFailure();
        }

    };
}
