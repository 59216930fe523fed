/*
 * Activity that hosts a Mobclix medium-rectangle ad as a failover interstitial. getView creates
 * the view and a listener that reports load success or failure to the interstitial manager under
 * this activity's adapter type. Failures are logged with a readable label for the error code, and
 * the pending ad is cancelled when the activity pauses.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.view.View;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.AdInterstitialActivity;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.ads.interstitial.InterstitialManager;

public class MobClixMedRectInterstitialActivity extends AdInterstitialActivity {
    private static final String TAG = AdInterstitialActivity.class.getCanonicalName();
    private MobclixIABRectangleMAdView mobclixView;

    @Override
    protected View getView() {
        // A new view is created each time getView runs, bound to this activity as its context.
        mobclixView = new MobclixIABRectangleMAdView(this);
        mobclixView.addMobclixAdViewListener(new MobclixAdViewListener() {
            @Override
            public String query() {
                return null;
            }

            @Override
            public String keywords() {
                return null;
            }

            @Override
            public void onSuccessfulLoad(MobclixAdView view) {
                analytics(AdEvent.Stage.SHOW, "success");
                // A successful load counts as a failover success for AdapterType.MobClixFull, as
                // returned by getAdapter below.
                InterstitialManager.getInstance().onFailoverSuccess(getAdapter());
            }

            @Override
            public void onFailedLoad(MobclixAdView view, int errorCode) {
                // Each listed code maps to the label next to it; for example, -750 is logged as
                // failure/suballocation_admob and 0 as failure/unknown, while any unlisted code
                // becomes failure/unknown_code.
                String errorCodeNice;
                switch (errorCode) {
                case -503:
                    errorCodeNice = "unavailable";
                    break;
                case -10100:
                    errorCodeNice = "suballocation_google";
                    break;
                case -750:
                    errorCodeNice = "suballocation_admob";
                    break;
                case -999999:
                    errorCodeNice = "adsize_disabled";
                    break;
                case 0:
                    errorCodeNice = "unknown";
                    break;
                default:
                    errorCodeNice = "unknown_code";
                }
                analytics(AdEvent.Stage.SHOW, "failure/" + errorCodeNice);
                // Whatever the code, the manager is told that this failover failed.
                InterstitialManager.getInstance().onFailoverFailure(getAdapter());
            }

            @Override
            public boolean onOpenAllocationLoad(MobclixAdView view, int originClass) {
                return false;
            }

            @Override
            public void onCustomAdTouchThrough(MobclixAdView view, String string) { }

            @Override
            public void onAdClick(MobclixAdView view) {
                analytics(AdEvent.Stage.SHOW, "click");
            }
        });

        return mobclixView;
    }

    @Override
    protected AdapterType getAdapter() {
        return AdapterType.MobClixFull;
    }

    @Override
    public void onPause() {
        // Cancelling on pause stops the view's ad activity while the screen is hidden; getView
        // must have run first, since mobclixView is only assigned there.
        super.onPause();
        mobclixView.cancelAd();
    }
}
