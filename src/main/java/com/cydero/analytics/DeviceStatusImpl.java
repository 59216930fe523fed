/*
 * Reports whether the device has a connected active network by asking the platform's
 * ConnectivityManager on each call. Nothing is cached, so the answer follows connection changes at
 * once.
 */
package com.cydero.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the connection state from the platform's ConnectivityManager.
 */
class DeviceStatusImpl implements DeviceStatus {
    private final Context context;

    DeviceStatusImpl(Context context) {
        // Holds the application context when there is one, so an Activity passed in is not kept
        // alive by this object.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
