/*
 * Logs a guest in to Home, clears the stored credentials and relaunches with a new Host; the
 * picker then offers that same player by name, and confirming it logs in again through POST
 * /v3/autologins/DICE with the earlier user id.
 */
package com.renvifen.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.Login;
import start.WithServer;

/** The picker's silent autologin: nobody known leaves the picker; a player known on this device is offered and logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutologinJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        Login.freshInstall();
    }

    @Test
    public void knownPlayerIsOfferedAndLoggedInAfterLogout() {
        Host host = new Host(System.out, new File("target/screens/AutologinJobTest"));
        Login.guestAtHome(host);
        // Id and name are kept from the first login: the name must appear in the prompt and the id
        // must come back unchanged.
        long id = Preferences.getInstance().getUserId();
        String name = Preferences.getInstance().getName();
        assertTrue(Preferences.haveCredentials());

        // Logged out, the next start's picker finds this device's player.
        Preferences.clearCredentials();
        // A separate screens directory keeps the second run's screens apart from the first's.
        Host again = new Host(System.out, new File("target/screens/AutologinJobTest/again"));
        again.launch(null);
        assertNotNull(Login.picker());
        again.find("text:Log in as " + name + "?");
        again.step("tap id:positive_button");
        again.settle(3000);

        assertTrue(server.requests().contains("POST /v3/autologins/DICE"));
        assertTrue(Preferences.haveCredentials());
        assertEquals(id, Preferences.getInstance().getUserId());
    }
}
