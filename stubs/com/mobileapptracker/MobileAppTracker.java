// Stand-in for the MobileAppTracker (HasOffers) SDK: there is no tracking service here, so calls
// are accepted and dropped.
package com.mobileapptracker;

import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    private MobileAppTracker() {
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    public static synchronized MobileAppTracker getInstance() {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPackageName(String packageName) {
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
    }

    public void setAndroidId(String androidId) {
    }

    public void setUserId(String userId) {
    }

    public void measureAction(String eventName) {
    }

    public void measureSession() {
    }
}
