// Stand-in for the MobileAppTracker (HasOffers) SDK: there is no tracking service here, so the actions
// and sessions measured are logged (tag "MobileAppTracker") and sent nowhere.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    static final String TAG = "MobileAppTracker";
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
        Log.i(TAG, "measureAction " + eventName);
    }

    public void measureSession() {
        Log.i(TAG, "measureSession");
    }
}
