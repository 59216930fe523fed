// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Reports the app's first open once per install. The stand-in has no tracking server: it
 * records in the app's preferences that the open was reported, and logs it (tag "MoPub").
 */
public class MoPubConversionTracker {
    private static final String PREFS = "mopubSettings";
    private static final String KEY_REPORTED = "appOpenReported";

    public void reportAppOpen(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_REPORTED, false)) {
            prefs.edit().putBoolean(KEY_REPORTED, true).apply();
            Log.i("MoPub", "app open reported");
        }
    }
}
