/*
 * Sends two system broadcasts as the platform would and drains the main looper so the manifest's
 * receivers run before each check. The install referrer string has to land in install_prefs
 * unchanged. Connectivity changes are watched through an in-process receiver that records the
 * network_connection extra: once with no active network, then once with a connected Wi-Fi network.
 */
package com.renvifen.core.util.analytics.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts as Android sends them reach the manifest's receivers: the install referrer is kept and
 * attributed; a connectivity change is relayed in-process with whether the device is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {
    @Test
    public void installReferrerAndConnectivityChanges() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=friend&utm_campaign=invite"));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=friend&utm_campaign=invite",
                app.getSharedPreferences("install_prefs", Context.MODE_PRIVATE).getString("referrer", null));

        final List<Boolean> relayed = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Defaults to true, so a recorded false can only come from the extra itself.
                relayed.add(intent.getBooleanExtra("network_connection", true));
            }
        }, new IntentFilter("network_connection"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the relay has to report false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one relay per broadcast, in order.
        assertEquals(List.of(false), relayed);

        // A connected Wi-Fi network; the second relay must report true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), relayed);
    }
}
