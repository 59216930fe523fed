// Stand-in for the Unity Ads SDK (the real SDK is not available): only the members this program uses.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.android.properties.UnityAdsProperties;

/**
 * The Unity Ads entry point. The stand-in has no campaign server: every campaign fetch fails on
 * the main thread (onFetchFailed). A fetch runs at init and again whenever the app asks whether an
 * ad can be shown while none is cached and none is being fetched, so a waiting load always hears
 * back. Nothing is ever cached, so show never shows anything.
 */
public final class UnityAds {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static String gameId;
    private static String zoneId;
    private static boolean fetching;

    private UnityAds() {
    }

    public static void init(Activity activity, String id, IUnityAdsListener adsListener) {
        gameId = id;
        listener = adsListener;
        UnityAdsProperties.setCurrentActivity(activity);
        fetchCampaigns();
    }

    public static void changeActivity(Activity activity) {
        UnityAdsProperties.setCurrentActivity(activity);
    }

    public static void setZone(String id) {
        zoneId = id;
    }

    public static boolean canShowAds() {
        return false;
    }

    public static boolean canShow() {
        if (listener != null && !fetching) {
            fetchCampaigns();
        }
        return false;
    }

    /**
     * Shows a cached campaign; returns false when there is none, which is always the case here.
     */
    public static boolean show() {
        return false;
    }

    private static void fetchCampaigns() {
        fetching = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fetching = false;
                if (listener != null) {
                    listener.onFetchFailed();
                }
            }
        });
    }
}
