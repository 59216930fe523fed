/*
 * Shows an AppLovin interstitial inside its own activity, which IntAppLovin starts. `onCreate`
 * sets targeting from the stored preferences, creates the ad dialog, attaches load and display
 * listeners that report to InterstitialManager's shared instance, and shows the dialog. The
 * activity finishes when the ad is hidden or fails to arrive.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.location.Location;
import android.os.Bundle;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinTargetingData;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.AdInterstitialActivity;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringUtils;

public class AppLovinInterstitialActivity extends BaseActivity {
    /**
     * The tag is taken from AdInterstitialActivity's class name, so events logged here carry that
     * tag.
     */
    private static final String TAG = AdInterstitialActivity.class.getCanonicalName();

    private AppLovinSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdk = AppLovinSdk.getInstance(this);

        AppLovinTargetingData targeting = sdk.getTargetingData();
        Preferences prefs = new Preferences(true);
        String email = prefs.getEmail();
        // Only the result of `StringUtils.sha1` is set, not the raw email address.
        targeting.setEmail(StringUtils.sha1(email));

        Location location = prefs.getLocation();
        // Location targeting is skipped when no location is stored.
        if (location != null) {
            targeting.setLocation(location);
        }

        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, this);

        dialog.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                InterstitialManager.logAdEvent(new AdEvent(AdapterType.AppLovin, AdEvent.Stage.SHOW, "ad_received", TAG));
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                InterstitialManager.logAdEvent(new AdEvent(AdapterType.AppLovin, AdEvent.Stage.SHOW, "failure/failed_to_receive", TAG));
                InterstitialManager.getInstance().customEventDidFailToLoadAd();
                InterstitialManager.getInstance().showFailover();
                finish();
            }
        });

        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                InterstitialManager.logAdEvent(new AdEvent(AdapterType.AppLovin, AdEvent.Stage.SHOW, "success/ad_displayed", TAG));
                // Success is counted when the ad is displayed, not when it is received, and it
                // triggers the manager's next load.
                InterstitialManager.getInstance().customEventDidLoadAd();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Closing the ad also closes the activity that hosts it.
                finish();
            }
        });
        dialog.show();
    }
}
