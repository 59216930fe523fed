/*
 * Wraps a Greystripe mobile banner view as a BaseBannerAdapter, picking the Kindle or regular
 * publisher id from the current AdConfig. request refreshes the view and arms a 30-second timer.
 * The SDK listener and that timer share lastUpdate, so a callback that arrives first stops the
 * timer from reporting a failure. attach, show and hide manage the view inside a RelativeLayout.
 */
package com.renvifen.core.ads.banner.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.banner.BannerManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

import java.util.Date;

public class BanGreystripe implements BaseBannerAdapter {

    private static final String TAG = BanGreystripe.class.getCanonicalName();

    RelativeLayout parent;
    GSMobileBannerAdView gsMobileBannerAdView;
    AdEvent.Listener eventListener;
    /**
     * Millisecond timestamp of the latest request or SDK callback. The timeout compares against it
     * to tell whether its own request is still unanswered.
     */
    long lastUpdate;

    public BanGreystripe(Activity activity, AdEvent.Listener listener) {

        this.eventListener = listener;

        // Kindle builds use a separate Greystripe id from the ad configuration.
        if(Config.isKindle()) {
            gsMobileBannerAdView = new GSMobileBannerAdView(activity, AdConfig.getCurrentConfiguration().getGreystripeKindleId());
        } else {
            gsMobileBannerAdView = new GSMobileBannerAdView(activity, AdConfig.getCurrentConfiguration().getGreystripeId());
        }

        gsMobileBannerAdView.addListener(greystripeListener);

        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gsMobileBannerAdView.setLayoutParams(lparam);
    }

    @Override
    public void attach(RelativeLayout parent) {

        // The view is detached from the previous layout first, since a view may have only one
        // parent.
        if(this.parent != null) {
            this.parent.removeView(gsMobileBannerAdView);
        }

        parent.addView(gsMobileBannerAdView);
        hide();

        this.parent = parent;

    }

    @Override
    public void show() {
        gsMobileBannerAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        gsMobileBannerAdView.setVisibility(View.GONE);
    }

    @Override
    public void request() {
        // Captured in a final local so the delayed runnable can later compare its own request time
        // with lastUpdate.
        final long requestUpdateTime = new Date().getTime();
        lastUpdate = requestUpdateTime;
        Application.getAnalytics().log(Analytics.ADS_GS_Banner_Requested);
        gsMobileBannerAdView.refresh();
        // Report a failure if no callback has arrived for this request within the timeout
        gsMobileBannerAdView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a request at 1000 ms stores 1000, and onFetchedAd at 1500 ms sets
                // lastUpdate to 1500. When the timer runs at 31000 ms the values differ, so no
                // failure is sent. A newer request also overwrites lastUpdate, which silences the
                // older timer.
                if (lastUpdate == requestUpdateTime) {
                    GameContext.getInstance().log().d(TAG, "onFailedToFetchAd manual timeout");
                    eventListener.onFailure();
                    BannerManager.analytics("greystripe", AdEvent.Stage.SHOW, "failure manual timeout");
                }
            }
        }, 30000L);
    }


    private GSAdListener greystripeListener = new GSAdListener() {

        @Override
        public void onFailedToFetchAd(GSAd gsAd, GSAdErrorCode gsAdErrorCode) {
            // Overwriting lastUpdate here stops the pending manual timeout from firing for this
            // request.
            lastUpdate = new Date().getTime();
            GameContext.getInstance().log().d(TAG, "onFailedToFetchAd");
            eventListener.onFailure();
        }

        @Override
        public void onAdDismissal(GSAd gsAd) {
            // Do Nothing
        }

        @Override
        public void onFetchedAd(GSAd gsAd) {
            lastUpdate = new Date().getTime();
            GameContext.getInstance().log().d(TAG, "onFetchedAd");
            eventListener.onSuccess();
        }

        @Override
        public void onAdClickthrough(GSAd gsAd) {

        }
    };

}
