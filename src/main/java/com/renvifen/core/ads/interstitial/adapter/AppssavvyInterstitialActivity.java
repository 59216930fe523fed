/*
 * Hosts an Appssavvy interstitial in an activity that shows a loading spinner while ASVAdManager
 * fetches the ad. The listener turns each SDK callback into a log event tagged Appssavvy and
 * reports results to InterstitialManager. Opening the ad counts as success, and failing to receive
 * one triggers the failover. An open, a click-through, a close or a failure each finish the
 * activity.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.os.Bundle;
import android.view.Window;

import com.appssavvy.sdk.manager.ASVAdManager;
import com.appssavvy.sdk.utils.ASVAdListener;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.interstitial.AdInterstitialActivity;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.jarcore.GameContext;

public class AppssavvyInterstitialActivity extends BaseActivity {
    private static final String TAG = AdInterstitialActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // comes ahead of `setContentView`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ads_loading_spinner);

        // The configured JSON string is what `adManager.init` receives.
        final String appssavvyAppId = AdConfig.getCurrentConfiguration().getAppssavvyJson();

        //init the ASVAd manager with the configured JSON
        ASVAdManager adManager = new ASVAdManager(getBaseContext(), this);
        // The listener is attached before `init` so that callbacks fired during the fetch are
        // caught.
        adManager.setAdListener(new ASVAdListener() {
            public void adOpened(boolean success) {
                analytics(AdEvent.Stage.SHOW, "ad_opened");
                // The ad counts as loaded once it opens, and the activity finishes right away.
                InterstitialManager.getInstance().customEventDidLoadAd();
                finish();
            }
            public void userClickedThrough(boolean success) {
                analytics(AdEvent.Stage.SHOW, "user_clicked_through");
                finish();
            }
            public void userClosedAd(boolean success) {
                analytics(AdEvent.Stage.SHOW, "user_closed_ad");
                finish();
            }
            public void failedToReceiveAd(String errorMessage) {
                GameContext.getInstance().log().d(TAG, "Ad not received: " + errorMessage);

                // The failure report clears the manager's adapter, and `showFailover` then loads
                // and shows MobClixFull before this activity closes.
                InterstitialManager.getInstance().customEventDidFailToLoadAd();
                InterstitialManager.getInstance().showFailover();

                analytics(AdEvent.Stage.SHOW, "failure/failed_to_receive");
                finish();
            }
            public void attemptingToFetchAd(String message) {
                analytics(AdEvent.Stage.SHOW, "attempting_to_fetch");
            }
        });

        adManager.init(appssavvyAppId);

    }

    /**
     * Tags every event with the Appssavvy adapter type and this class's tag.
     */
    private void analytics(AdEvent.Stage stage, String event) {
        InterstitialManager.logAdEvent(new AdEvent(AdapterType.Appssavvy, stage, event, TAG));
    }

}
