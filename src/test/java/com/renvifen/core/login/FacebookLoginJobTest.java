package com.renvifen.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;

import start.Host;
import start.Login;
import start.WithServer;

/**
 * Facebook login from the picker: a new Facebook user gets an account (4003, then POST /v2/users/); later the same user
 * gets a session, and a guest connecting that user from Settings switches to its account (offered again after a decline).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookLoginJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        Login.freshInstall();
        Preferences.getInstance().setTutorialFinished(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newFacebookUserGetsAnAccountThenLogsInAgain() {
        Host host = new Host(System.out, new File("target/screens/FacebookLoginJobTest"));
        host.launch(null);
        Login.closeDialogsOverPicker(host);
        host.step("tap id:facebookButton");
        // The new account's name prompt: keep the name the server gave.
        host.find("text:Username");
        host.step("tap id:positive_button");
        host.settle(3000);

        assertTrue(Preferences.haveCredentials());
        assertFalse(Preferences.getInstance().isGuestMode());
        long id = Preferences.getInstance().getUserId();
        List<String> requests = server.requests();
        assertEquals(requests.toString(), 1, Collections.frequency(requests, "POST /v2/users"));
        assertTrue(requests.contains("POST /v2/sessions"));
        assertTrue(requests.contains("GET /v2/users/" + id));

        // Logged out of the game, the same Facebook user comes back to the same account.
        Preferences.clearCredentials();
        Host again = new Host(System.out, new File("target/screens/FacebookLoginJobTest/again"));
        again.launch(null);
        Login.declineDialogsOverPicker(again);
        again.step("tap id:facebookButton");
        again.settle(3000);

        assertTrue(Preferences.haveCredentials());
        assertEquals(id, Preferences.getInstance().getUserId());
        assertEquals(1, Collections.frequency(server.requests(), "POST /v2/users"));

        // A guest connecting that Facebook user from Settings is offered the switch to its account.
        Preferences.clearCredentials();
        Host guest = new Host(System.out, new File("target/screens/FacebookLoginJobTest/switch"));
        guest.launch(null);
        Login.declineDialogsOverPicker(guest);
        guest.step("tap id:skipButton");
        guest.step("tap id:positive_button");
        guest.settle(3000);
        assertTrue(Preferences.getInstance().isGuestMode());
        guest.step("menu menu_settings");
        guest.step("tap text:Connect your account");
        guest.step("tap id:facebookButton");
        guest.find("text:Switch Facebook account");
        // Declined, the guest stays (logged out of Facebook); connecting again, with a new token of the same
        // Facebook account, offers the switch again and signs no second player up.
        int signUps = Collections.frequency(server.requests(), "POST /v2/users");
        guest.step("tap id:negative_button");
        guest.settle(3000);
        assertTrue(Preferences.getInstance().isGuestMode());
        guest.step("tap text:Connect your account");
        guest.step("tap id:facebookButton");
        guest.find("text:Switch Facebook account");
        guest.step("tap id:positive_button");
        guest.settle(3000);

        assertFalse(Preferences.getInstance().isGuestMode());
        assertEquals(id, Preferences.getInstance().getUserId());
        assertEquals(signUps, Collections.frequency(server.requests(), "POST /v2/users"));
    }
}
