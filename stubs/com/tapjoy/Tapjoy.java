// Stand-in for the Tapjoy SDK (the real SDK is not available): only the members this program uses.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/**
 * Static entry point of the placement API. connect needs no server here: it completes at once
 * (on the main thread) with onConnectSuccess. The other calls only keep their values.
 */
public class Tapjoy {
    private static boolean debugEnabled;
    private static String userId;
    private static Activity currentActivity;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<?, ?> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectSuccess();
                }
            }
        });
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void onActivityStart(Activity activity) {
        currentActivity = activity;
    }

    public static void onActivityStop(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Purchase tracking goes nowhere in the stand-in.
     */
    public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
    }
}
