// Stand-in for Google Analytics v1 (not served here): only the members this app calls.
// There is no Analytics server here: a session start is only written to the log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";

    private static GoogleAnalyticsTracker instance;

    private String referrer;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        Log.i(TAG, "session for " + accountId + (referrer == null ? "" : " referrer " + referrer) + " (not sent; no Analytics here)");
    }
}
