// Stand-in for Google Analytics v2 (not served here): only the members this app calls.
// There is no Analytics server here: an event is only written to the log.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "GAV2";

    private String referrer;

    Tracker() {
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value
                + (referrer == null ? "" : " referrer " + referrer) + " (not sent; no Analytics here)");
    }
}
