// Stand-in for the Unity Ads SDK (the real SDK is not available): only the members this program uses.
package com.unity3d.ads.android.properties;

import android.app.Activity;

/**
 * Holds the activity Unity Ads currently works with.
 */
public final class UnityAdsProperties {
    private static Activity currentActivity;

    private UnityAdsProperties() {
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
