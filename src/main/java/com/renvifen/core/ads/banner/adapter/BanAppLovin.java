/*
 * Wraps an AppLovin banner view behind BaseBannerAdapter and passes its load results to an
 * AdEvent.Listener. The constructor sets the SDK's targeting data and builds the view with
 * bottom-centred layout rules. attach places the view in a RelativeLayout, hidden. request logs an
 * analytics event and asks the view for the next ad, and the load listener reports the outcome
 * back.
 */
package com.renvifen.core.ads.banner.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinTargetingData;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringUtils;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

public class BanAppLovin implements BaseBannerAdapter {

    private static final String TAG = BanAppLovin.class.getCanonicalName();

    private AppLovinSdk sdk;
    private AppLovinAdView banner;
    /**
     * Layout that currently holds the banner. It is null until the first attach, and lets a later
     * attach detach the view first.
     */
    private RelativeLayout parent;
    private AdEvent.Listener eventListener;

    public BanAppLovin(Activity activity, AdEvent.Listener listener) {

        this.eventListener = listener;

        sdk = AppLovinSdk.getInstance(activity);

        AppLovinTargetingData targetingData = sdk.getTargetingData();
        String email = new Preferences().getEmail();

        // Targeting receives the result of StringUtils.sha1 applied to the stored email, not the
        // email itself.
        targetingData.setHashedEmail(StringUtils.sha1(email));

        banner = new AppLovinAdView( sdk, AppLovinAdSize.BANNER, activity );
        banner.setAdLoadListener( lovinAdLoadListener );

        // FILL_PARENT is the older name for MATCH_PARENT, and the rules pin the banner to the
        // bottom centre of its parent.
        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        banner.setLayoutParams(lparam);
    }

    @Override
    public void attach(RelativeLayout parent) {

        // An Android view can have only one parent, so the banner is taken out of the old layout
        // before being added to the new one; otherwise addView would throw.
        if(this.parent != null) {
            this.parent.removeView(banner);
        }

        parent.addView(banner);
        // A newly attached banner stays hidden until show is called.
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


    /**
     * Both callbacks go to the listener given to the constructor, and the failure's error code is
     * not passed on.
     */
    private AppLovinAdLoadListener lovinAdLoadListener = new AppLovinAdLoadListener()
    {
        public void adReceived(AppLovinAd ad)
        {
            GameContext.getInstance().log().d(TAG, "adReceived");
            eventListener.onSuccess();
        }

        public void failedToReceiveAd(int errorCode)
        {
            GameContext.getInstance().log().d(TAG, "failedToReceiveAd");
            eventListener.onFailure();
        }
    };

    @Override
    public void request() {
        Application.getAnalytics().log(Analytics.ADS_AppLovin_Banner_Requested);
        banner.loadNextAd();
    }
}
