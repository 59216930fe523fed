package com.renvifen.core.util.opens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.game.JobSetup;

import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.settings.SignedIn;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.recipients.TitanReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import start.Host;
import start.WithServer;

/**
 * A new session at start sends an open to the server (its session id is kept); coming back within
 * the inactivity time starts no new session; a forced open gets a new one. The analytics library registers
 * the device with its collector and sends the events it queued when its flush alarm goes off.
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
        // Settings fetches the user behind a spinner that a back would cancel: it is waited out.
        assertTrue(SignedIn.await(host, 5000, () -> host.topDialog() == null));
        host.step("back");
        assertTrue(host.current() instanceof HomeActivity);
        host.settle(1000);
        assertEquals(session, Preferences.getString(Preferences.SESSION_ID));

        // A forced open (as after push registration) gets a new session from the server.
        OpensManager.open(true);
        assertTrue(SignedIn.await(host, 5000, () -> !session.equals(Preferences.getString(Preferences.SESSION_ID))));
    }

    @Test
    public void aTurnsEventReachesTheCollectorWhenTheFlushAlarmGoesOff() throws Exception {
        JobSetup.tutorialDone();
        JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        JobSetup.guest("Ann");
        String gameId = JobSetup.challenge("Bob");
        freshAnalyticsLibrary();
        Host host = new Host(System.out, new File("target/screens/session-collector"));
        host.launch(null);
        JobSetup.chanceTurn(host, "Bob");

        // the turn's event waits in the library's queue until its flush alarm goes off
        assertFalse(submitted(gameId));
        host.step("alarm");
        assertTrue(SignedIn.await(host, 10000, () -> submitted(gameId)));
        assertFalse(server.collector.registrations().isEmpty());
    }

    /**
     * The analytics library as a new process has it: a test before in this JVM left its instance, bound to that
     * test's application (its flush alarm set there), which initialize keeps; the program's receiver starts it anew.
     */
    private static void freshAnalyticsLibrary() throws ReflectiveOperationException {
        Field instance = com.cydero.analytics.Analytics.class.getDeclaredField("analytics");
        instance.setAccessible(true);
        instance.set(null, null);
        new TitanReceiver(RuntimeEnvironment.getApplication());
    }

    private boolean submitted(String gameId) {
        return server.collector.events().stream().anyMatch(e -> e.name.equals("turn_submitted")
                && gameId.equals(String.valueOf(e.properties.get("game_id"))));
    }
}
