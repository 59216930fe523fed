/*
 * Wraps a Mobclix banner view that serves two kinds of request, a normal one and a failover one,
 * each with its own AdEvent.Listener. request or requestFailover sets the failingOver flag just
 * before asking for an ad. The shared view listener reads that flag to decide whom to report to,
 * so results go to whichever kind of request was made last. The view listener is registered on the
 * first request of either kind. Failed loads also go to BannerManager analytics, with a tag taken
 * from the error code.
 */
package com.renvifen.core.ads.banner.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.banner.BannerManager;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

public class BanMobclix implements BaseBannerAdapter {

    private static final String TAG = BanMobclix.class.getCanonicalName();

    private boolean failingOver;
    /**
     * Keeps the view listener from being registered more than once, since both request paths call
     * attachBannerListener.
     */
    private boolean listenerAttached;
    private MobclixMMABannerXLAdView banner;
    private RelativeLayout parent;
    private AdEvent.Listener requestListener;
    private AdEvent.Listener failoverListener;


    public BanMobclix(Activity activity, AdEvent.Listener listener, AdEvent.Listener failover) {

        this.requestListener = listener;
        this.failoverListener = failover;

        // Create banner
        banner = new MobclixMMABannerXLAdView(activity);

        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        banner.setLayoutParams(lparam);
    }

    private void attachBannerListener() {
        if (!listenerAttached) {
            banner.addMobclixAdViewListener(mobclixAdViewListener);
            listenerAttached = true;
        }
    }

    /**
     * A result goes to the failover listener while a failover request is the latest one, and to
     * the normal request listener otherwise.
     */
    private AdEvent.Listener getListener() {
        return this.failingOver ? this.failoverListener : this.requestListener;
    }

    @Override
    public void attach(RelativeLayout parent) {

        // As in the other adapters, the view is removed from the old layout before being added to
        // the new one.
        if(this.parent != null) {
            this.parent.removeView(banner);
        }

        parent.addView(banner);
        hide();

        this.parent = parent;

    }

    @Override
    public void show() {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        banner.setVisibility(View.GONE);
    }

    @Override
    public void request() {
        attachBannerListener();
        // Cleared before getAd so the result of this call reaches requestListener.
        this.failingOver = false;
        Application.getAnalytics().log(Analytics.ADS_MOBCLIX_Banner_Requested);
        banner.getAd();
    }

    public void requestFailover() {
        attachBannerListener();
        // Set before getAd so the result reaches failoverListener instead.
        this.failingOver = true;
        Application.getAnalytics().log(Analytics.ADS_MOBCLIX_Banner_Requested);
        banner.getAd();
    }

    private MobclixAdViewListener mobclixAdViewListener = new MobclixAdViewListener() {

        public void onSuccessfulLoad(MobclixAdView v) {
            GameContext.getInstance().log().d(TAG, "onSuccessfulLoad");
            getListener().onSuccess();
        }

        public void onFailedLoad(MobclixAdView v, int errorId) {
            String tag = "";
            // Known error codes map to analytics tags. For example, -503 produces the event detail
            // failure/unavailable, and any code not listed becomes failure/unknown_code.
            switch(errorId) {
                case 0: tag = "unknown"; break;
                case -750: tag = "suballocation_admob"; break;
                case -10100: tag = "suballocation_google"; break;
                case -999999: tag = "adsize_disabled"; break;
                case -503: tag = "unavailable"; break;
                default: tag = "unknown_code"; break;
            }
            BannerManager.analytics(new AdEvent("mobclix", AdEvent.Stage.SHOW, "failure/"+tag, BanMobclix.class.getSimpleName()));

            GameContext.getInstance().log().d(TAG, "onFailedLoad");
            getListener().onFailure();
        }

        public void onAdClick(MobclixAdView v) {
        }

        public boolean onOpenAllocationLoad(MobclixAdView v, int allocationId) {
            return false;
        }

        public void onCustomAdTouchThrough(MobclixAdView view, String s) {

        }

        public String keywords() {
            return null;
        }

        public String query() {
            return null;
        }

    };

}
