// Stand-in for the BrandBoost SDK (the real SDK is not available): only the members this program uses.
package com.oblario.brandboost.util;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "BrandBoost";

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
