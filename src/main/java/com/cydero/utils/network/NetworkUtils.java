/*
 * Reports whether the device's Wi-Fi network is currently connected, by asking the system
 * connectivity service for its Wi-Fi network info.
 */
package com.cydero.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  public static boolean isWifiOn(Context context) {
    final ConnectivityManager connManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo wifi = connManager
        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    // No wifi network info on devices without wifi
    return wifi != null && wifi.isConnected();
  }

}
