// Stand-in for the Chartboost SDK (the real SDK is not available): only the members this program uses.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

/**
 * The SDK entry point, reached statically or through sharedChartboost(). The stand-in has no ad
 * server: caching an interstitial fails on the main thread with NO_AD_FOUND, so no interstitial
 * is ever cached and showInterstitial fails the same way.
 */
public final class Chartboost {
    private static final Chartboost shared = new Chartboost();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate;
    private static boolean autoCacheAds = true;
    private static boolean sessionStarted;
    private static Activity hostActivity;

    private Chartboost() {
    }

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        appSignature = signature;
        hostActivity = activity;
        sessionStarted = true;
    }

    public static void onCreate(Activity activity) {
        hostActivity = activity;
    }

    public static void onCreate(Activity activity, String id, String signature, ChartboostDelegate chartboostDelegate) {
        appId = id;
        appSignature = signature;
        delegate = chartboostDelegate;
        hostActivity = activity;
    }

    public static void startSession() {
        sessionStarted = true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    public static void onStart(Activity activity) {
        hostActivity = activity;
    }

    public static void onResume(Activity activity) {
        hostActivity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        if (hostActivity == activity) {
            hostActivity = null;
        }
    }

    public static void cacheInterstitial(String location) {
        failToLoad(location);
    }

    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void showInterstitial(String location) {
        // Nothing is ever cached, so a show has to load first, which finds no ad.
        cacheInterstitial(location);
    }

    private static void failToLoad(final String location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate d = delegate;
                if (d != null) {
                    d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }
}
