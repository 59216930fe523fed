/*
 * Relays each broadcast it receives as an app-local broadcast whose action is
 * "network_connection".
 */
package com.renvifen.core.networkListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent in = new Intent("network_connection");
        // The boolean extra, stored under the same key, is whatever isInternetConnected returns at
        // that moment.
        in.putExtra("network_connection", NetworkListenerFragment.isInternetConnected(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }
}
