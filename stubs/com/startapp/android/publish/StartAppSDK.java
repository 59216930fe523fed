// Stand-in for the StartApp SDK (the real SDK is not available): only the members this program uses.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    private static String developerId;
    private static String applicationId;
    private static boolean returnAdsEnabled;

    private StartAppSDK() {
    }

    public static void init(Context context, String devId, String appId, boolean returnAds) {
        developerId = devId;
        applicationId = appId;
        returnAdsEnabled = returnAds;
    }
}
