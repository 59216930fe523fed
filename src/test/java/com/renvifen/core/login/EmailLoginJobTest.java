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

import start.Host;
import start.Login;
import start.WithServer;

/** Email login from the picker: an empty field caught by the validators, a wrong password answered by the server, then the right one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailLoginJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        Login.freshInstall();
    }

    @Test
    public void emptyFieldThenWrongPasswordThenLoggedIn() {
        // The returned id is what the final login must store.
        long id = server.addUser("Roller", "roller@example.com", "secret1");
        // Marked finished so the launch lands on Home's picker rather than the tutorial.
        Preferences.getInstance().setTutorialFinished(RuntimeEnvironment.getApplication());
        Host host = new Host(System.out, new File("target/screens/EmailLoginJobTest"));
        host.launch(null);
        // Dialogs over the picker would otherwise cover the email button.
        Login.closeDialogsOverPicker(host);

        host.step("tap id:emailSignin");
        host.step("tap id:positive_button");
        host.find("text:That email address is not valid.");
        host.step("tap id:positive_button");
        // No session request yet, so the empty field was refused on the device.
        assertFalse(server.requests().contains("POST /v2/sessions"));

        host.step("type id:dialog_edit_text1 roller@example.com");
        host.step("type id:dialog_edit_text2 wrong12");
        host.step("tap id:positive_button");
        host.find("text:That password is not correct.");
        // This time the request reached the server, and its refusal stores no credentials.
        assertTrue(server.requests().contains("POST /v2/sessions"));
        assertFalse(Preferences.haveCredentials());
        host.step("tap id:positive_button");

        // The email dialog is opened again and both fields typed afresh.
        host.step("tap id:emailSignin");
        host.step("type id:dialog_edit_text1 roller@example.com");
        host.step("type id:dialog_edit_text2 secret1");
        host.step("tap id:positive_button");
        // Waits for the login and the requests that follow it before checking them.
        host.settle(3000);

        assertTrue(Preferences.haveCredentials());
        assertEquals(id, Preferences.getInstance().getUserId());
        assertEquals("Roller", Preferences.getInstance().getName());
        // A successful login goes on to fetch the user, post open and load the user's game list.
        assertTrue(server.requests().contains("GET /v2/users/" + id));
        assertTrue(server.requests().contains("POST /v2/open"));
        assertTrue(server.requests().contains("POST /v2/dice/users/" + id + "/games"));
    }
}
