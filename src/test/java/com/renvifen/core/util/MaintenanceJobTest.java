/*
 * Launches the app from a fresh install against a GameServer switched into maintenance and checks
 * three effects of that launch. The server log must hold a request to the maintenance endpoint, an
 * in-process broadcast must carry true, and a toast must start with the server's message. setUp
 * starts the server and resets login before each test; tearDown stops the server and turns the
 * Connectivity maintenance flag off again.
 */
package com.renvifen.core.util;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import start.Host;
import start.Login;

/** Maintenance: the server answering HTTP 569 makes the program ask the maintenance endpoint and tell the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaintenanceJobTest {
    /**
     * Serves both as the intent filter's action and as the key of the boolean extra read in the
     * receiver.
     */
    private static final String ACTION = "com.renvifen.core.util.Connectivity.MAINTENANCE_MODE";
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        Login.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
        // Turned off here so a later test does not begin in maintenance mode.
        Connectivity.setMaintenance(false);
    }

    @Test
    public void http569ShowsTheMaintenanceNotice() {
        // Collects every maintenance state broadcast; the receiver is registered before the launch
        // so no broadcast is missed.
        final List<Boolean> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is recorded as false.
                states.add(intent.getBooleanExtra(ACTION, false));
            }
        }, new IntentFilter(ACTION));
        // Sets the message the server returns, which the toast has to begin with.
        server.setMaintenance("Down for upkeep");
        Host host = new Host(System.out, new File("target/screens/MaintenanceJobTest"));

        // Launches with no deep link.
        host.launch(null);

        // Each assertion's message prints the whole request log, state list or toast text if the
        // check fails.
        assertTrue(server.requests().toString(), server.requests().contains("GET /maintenance/dice"));
        assertTrue(states.toString(), states.contains(true));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Down for upkeep"));
    }
}
