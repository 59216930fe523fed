package com.renvifen.core.networkListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.renvifen.core.Application;
import com.renvifen.core.game.manager.events.ConnectionRestoredEvent;

/**
 * Headless fragment that listens, while resumed, to the "network_connection" broadcasts that
 * NetworkChangedReceiver relays, and posts a ConnectionRestoredEvent when the connection is back.
 * Its host removes it on that event (see GameFragment, which looks it up by the tag
 * "NetworkListenerFragment").
 */
public class NetworkListenerFragment extends Fragment {
    public static final String TAG = "NetworkListenerFragment";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("network_connection", false)) {
                Application.getEventBus().post(new ConnectionRestoredEvent());
            }
        }
    };

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("network_connection"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }
}
