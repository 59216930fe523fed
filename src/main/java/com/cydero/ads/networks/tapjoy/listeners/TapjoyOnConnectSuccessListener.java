package com.cydero.ads.networks.tapjoy.listeners;

import android.content.Context;

/**
 * Told once, after the first successful Tapjoy connect.
 */
public interface TapjoyOnConnectSuccessListener {
    void onTapjoyConnectSuccessful(Context context);
}
