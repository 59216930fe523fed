/*
 * Wraps a Greystripe GSFullscreenAd for the interstitial manager. init picks a Kindle or standard
 * placement id and registers this adapter as the SDK listener. loadInterstitial starts a fetch
 * whose result arrives through the listener methods. showInterstitial displays only if the SDK
 * says an ad is ready, and otherwise hands over to the manager's failover.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

public class IntGreystripe extends BaseInterstitialAdapter implements GSAdListener {
    private final static String TAG = IntGreystripe.class.getCanonicalName();
    private GSFullscreenAd mGreystripeInterstitial;


    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();

        Activity act = InterstitialManager.getInstance().getActivity();
        // Kindle devices get their own Greystripe id from the current ad configuration, and each
        // branch logs which id was chosen.
        if (Config.isKindle()) {
            analytics(AdEvent.Stage.INIT, "kindle");
            mGreystripeInterstitial = new GSFullscreenAd(act, AdConfig.getCurrentConfiguration().getGreystripeKindleId());
        } else {
            analytics(AdEvent.Stage.INIT, "not_kindle");
            mGreystripeInterstitial = new GSFullscreenAd(act, AdConfig.getCurrentConfiguration().getGreystripeId());
        }
        // Registering this adapter routes fetch, click and dismissal callbacks to the methods
        // below; without it load failures would go unreported.
        mGreystripeInterstitial.addListener(this);
    }

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();
        // Returns before the ad arrives; the outcome comes back through onFetchedAd or
        // onFailedToFetchAd.
        mGreystripeInterstitial.fetch();
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        // onSuccess is reported before display. When nothing is ready, the failure is logged and
        // the manager's failover shows something else in its place.
        if (this.mGreystripeInterstitial.isAdReady()) {
            onSuccess();
            mGreystripeInterstitial.display();
        } else {
            analytics(AdEvent.Stage.SHOW, "failure/not_ready");
            Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", "greystripe"));
            onFailure();
            InterstitialManager.getInstance().showFailover();
        }
    }

    @Override
    public void onFailedToFetchAd(GSAd gsAd, GSAdErrorCode gsAdErrorCode) {
        analytics(AdEvent.Stage.LOAD, "failure/failed_to_fetch");
        onFailure();
    }

    @Override
    public void onFetchedAd(GSAd gsAd) {
        analytics(AdEvent.Stage.LOAD, "fetched_ad");
    }

    @Override
    public void onAdClickthrough(GSAd gsAd) {
        analytics(AdEvent.Stage.SHOW, "clickthrough");
    }

    @Override
    public void onAdDismissal(GSAd gsAd) {
        analytics(AdEvent.Stage.SHOW, "dismissal");
    }

}
