package com.renvifen.core.util.opens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.settings.SignedIn;
import com.renvifen.core.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;
import start.WithServer;

/**
 * A new session at start sends an open to the server (its session id is kept); coming back within
 * the inactivity time starts no new session; a forced open gets a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest extends WithServer {

    @Test
    public void openAtStartAndNoNewSessionWithinInactivityTime() {
        Host host = SignedIn.home("session");
        assertTrue(host.current() instanceof HomeActivity);
        assertTrue(SignedIn.await(host, 5000, () -> !Preferences.getString(Preferences.SESSION_ID).isEmpty()));
        String session = Preferences.getString(Preferences.SESSION_ID);

        // Home is left for Settings and resumed right away: the session goes on.
        host.step("menu menu_settings");
        host.step("back");
        assertTrue(host.current() instanceof HomeActivity);
        host.settle(1000);
        assertEquals(session, Preferences.getString(Preferences.SESSION_ID));

        // A forced open (as after push registration) gets a new session from the server.
        OpensManager.open(true);
        assertTrue(SignedIn.await(host, 5000, () -> !session.equals(Preferences.getString(Preferences.SESSION_ID))));
    }
}
