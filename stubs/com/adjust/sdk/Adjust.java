// Stand-in for the Adjust SDK: there is no Adjust service here, so what the program hands it is logged
// (tag "Adjust") and sent nowhere.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
    }
}
