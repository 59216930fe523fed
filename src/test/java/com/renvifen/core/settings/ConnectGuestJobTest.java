package com.renvifen.core.settings;

import static org.junit.Assert.assertFalse;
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

/** A guest connects an account later through the deep link app/settings/connectguest: the login picker, then Facebook. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectGuestJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        Login.freshInstall();
    }

    @Test
    public void guestConnectsFacebookFromTheLink() {
        Login.guestAtHome(new Host(System.out, new File("target/screens/ConnectGuestJobTest/setup")));
        assertTrue(Preferences.getInstance().isGuestMode());
        Host host = new Host(System.out, new File("target/screens/ConnectGuestJobTest"));

        host.launch("dice://app/settings/connectguest");
        assertNotNull(Login.picker());
        host.step("tap id:facebookButton");
        host.find("text:Username");
        host.step("tap id:positive_button");
        host.settle(3000);

        assertTrue(Preferences.haveCredentials());
        assertFalse(Preferences.getInstance().isGuestMode());
        assertTrue(server.requests().contains("POST /v2/sessions"));
    }
}
