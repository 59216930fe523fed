/*
 * Forwards activity lifecycle callbacks to the shared Chartboost instance and ignores analytics
 * events. onActivityCreate registers the app id and signature from the current AdConfig, together
 * with a delegate, and then starts a session. onActivityStart, onActivityStop and
 * onActivityDestroy pass the activity straight to the matching SDK call. The delegate field is the
 * only instance state; it is created once per receiver and handed to the SDK on every create.
 */
package com.renvifen.core.util.analytics.recipients;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

/**
 * Provides hookups for managing lifecycle events for ChartBoost, which are needed for some features to work properly.
 */
public class ChartBoostReceiver implements AnalyticsReceiver {
    private static final String TAG = ChartBoostReceiver.class.getCanonicalName();

    @Override
    public void onActivityStart(BaseActivity activity) {
        Chartboost.sharedChartboost().onStart(activity);
    }

    @Override
    public void onActivityStop(BaseActivity activity) {
        Chartboost.sharedChartboost().onStop(activity);
    }

    @Override
    public void onActivityDestroy(BaseActivity activity) {
        Chartboost.sharedChartboost().onDestroy(activity);
    }

    @Override
    public void onActivityCreate(BaseActivity activity) {
        // The id and signature are each read from a fresh AdConfig.getCurrentConfiguration() call,
        // and registration with the delegate happens before startSession is called.
        Chartboost.sharedChartboost()
            .onCreate(activity, AdConfig.getCurrentConfiguration().getChartboostAppId(), AdConfig.getCurrentConfiguration().getChartboostAppSignature(), delegate);
        Chartboost.sharedChartboost().startSession();
    }

    @Override
    public void log(AnalyticsEvent event, String identifier, Params params) {
        /* do nothing - does not require events */
    }

    /**
     * Field initializers run during construction, so this delegate is non-null before any
     * onActivityCreate call. Every should* answer is false, which declines interstitial and
     * more-apps requests and displays, including interstitials in the first session.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {
            return false;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return false;
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            return false;
        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
            return false;
        }

        @Override
        public boolean shouldDisplayMoreApps() {
            return false;
        }

        @Override
        public boolean shouldRequestMoreApps() {
            return false;
        }

        // This and every callback below are empty, so ad cache, click, close, dismiss,
        // load-failure and show notifications have no effect here.
        @Override
        public void didCacheInterstitial(String location) {

        }

        @Override
        public void didCacheMoreApps() {

        }

        @Override
        public void didClickInterstitial(String location) {

        }

        @Override
        public void didClickMoreApps() {

        }

        @Override
        public void didCloseInterstitial(String location) {

        }

        @Override
        public void didCloseMoreApps() {

        }

        @Override
        public void didDismissInterstitial(String location) {

        }

        @Override
        public void didDismissMoreApps() {

        }

        @Override
        public void didFailToLoadInterstitial(String location) {

        }

        @Override
        public void didFailToLoadMoreApps() {

        }

        @Override
        public void didShowInterstitial(String location) {

        }

        @Override
        public void didShowMoreApps() {

        }
    };

}
