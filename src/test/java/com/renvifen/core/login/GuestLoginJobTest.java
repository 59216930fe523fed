/*
 * Runs the guest sign-up from a fresh install, typing a name the server already holds so the first
 * attempt is refused and the second goes through with the name the prompt offers instead. Success
 * is judged from the server's recorded requests, the stored preferences and the screen in front.
 */
package com.renvifen.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import start.Host;
import start.Login;
import start.WithServer;

/** Play as guest: POST /v2/users/, the name prompt, PUT /v2/users/{id}/; a taken name gets the server's suggestion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuestLoginJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        // Each test starts as a new install, so a user id or name saved by an earlier test cannot
        // satisfy the checks below.
        Login.freshInstall();
    }

    @Test
    public void guestPicksATakenNameAndTakesTheSuggestedOne() {
        // Registering Roller first is what makes the guest's typed name a taken one.
        server.addUser("Roller", "roller@example.com", "secret1");
        Host host = new Host(System.out, new File("target/screens/GuestLoginJobTest"));
        host.launch(null);
        host.step("tap id:skip");
        Login.closeDialogsOverPicker(host);

        host.step("tap id:skipButton");
        host.step("type id:dialog_edit_text1 Roller");
        host.step("tap id:positive_button");
        // The server answers 2001 and the prompt comes back holding its suggestion.
        String suggested = host.find("id:dialog_edit_text1").toString();
        host.step("tap id:positive_button");
        host.settle(3000);

        // Read only after settling: the id comes from the sign-up, and the PUT and GET checks
        // below are matched against it.
        long id = Preferences.getInstance().getUserId();
        List<String> requests = server.requests();
        assertTrue(requests.toString(), requests.contains("POST /v2/users"));
        assertTrue(requests.toString(), requests.contains("PUT /v2/users/" + id));
        assertTrue(requests.toString(), requests.contains("GET /v2/users/" + id));
        assertTrue(requests.toString(), requests.contains("POST /v2/open"));
        assertTrue(requests.toString(), requests.contains("POST /v2/dice/users/" + id + "/games"));
        assertTrue(Preferences.getInstance().isGuestMode());
        // The exact suggestion is the server's choice, so only its prefix and its difference from
        // the taken name are checked.
        assertTrue(Preferences.getInstance().getName(), Preferences.getInstance().getName().startsWith("Roller"));
        assertTrue(!"Roller".equals(Preferences.getInstance().getName()));
        assertEquals(HomeActivity.class, host.current().getClass());
    }
}
