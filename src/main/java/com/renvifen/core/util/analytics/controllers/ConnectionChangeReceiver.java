/*
 * Turns each broadcast into a label for the device's active network and stores it as the analytics
 * network-state super property. The network is read from the ConnectivityManager when the
 * broadcast is handled, not from the intent's extras.
 */
package com.renvifen.core.util.analytics.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.SuperProperties;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        String networkState;
        // get the different network states
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // No active network gives "None", while a connected network whose type is neither Wi-Fi
        // nor mobile gives "Unknown".
        if(activeNetwork != null) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkState = "Wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    networkState = "Cell";
                    break;
                default:
                    networkState = "Unknown";
            }
        } else {
            networkState = "None";
        }

        Application.getAnalytics().setProperty(SuperProperties.networkState, networkState);
    }
}
