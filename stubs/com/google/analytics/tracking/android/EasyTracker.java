// Stand-in for Google Analytics v2 (not served here): only the members this app calls.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
    private static EasyTracker instance;
    private static Tracker tracker;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public void setContext(Context context) {
    }
}
