/*
 * Each test starts from a fresh install and a guest at Home, set up with its own screens folder,
 * then opens the connectguest deep link, which shows the login picker. The Facebook path confirms
 * the Username prompt and checks that credentials exist, guest mode is off and a session POST
 * reached the server. The email path connects a new email, logs out, and signs in again with it,
 * expecting the guest's user id. The switch path uses an email that already has an account: a
 * wrong password leads to the switch prompt and an error, then the right password takes over that
 * account.
 */
package com.renvifen.core.settings;

import static org.junit.Assert.assertEquals;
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

/** A guest connects an account later through the deep link app/settings/connectguest: the login picker, then Facebook or email (an email of another account switches to it, the password asked again when wrong). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectGuestJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        // Before every test, so nothing an earlier test stored carries into this one.
        Login.freshInstall();
    }

    @Test
    public void guestConnectsFacebookFromTheLink() {
        // Setup screens go to their own folder; the test's steps use a separate host.
        Login.guestAtHome(new Host(System.out, new File("target/screens/ConnectGuestJobTest/setup")));
        assertTrue(Preferences.getInstance().isGuestMode());
        Host host = new Host(System.out, new File("target/screens/ConnectGuestJobTest"));

        host.launch("dice://app/settings/connectguest");
        assertNotNull(Login.picker());
        host.step("tap id:facebookButton");
        host.find("text:Username");
        host.step("tap id:positive_button");
        // Waits for the server calls behind the login to finish before the stored state is read.
        host.settle(3000);

        assertTrue(Preferences.haveCredentials());
        assertFalse(Preferences.getInstance().isGuestMode());
        assertTrue(server.requests().contains("POST /v2/sessions"));
    }

    @Test
    public void guestConnectsEmailFromTheLinkAndLogsInWithIt() {
        Login.guestAtHome(new Host(System.out, new File("target/screens/ConnectGuestJobTest/setup")));
        // The guest's id is kept so the final sign-in can show it is the same account, not a new
        // one.
        long id = Preferences.getInstance().getUserId();
        Host host = new Host(System.out, new File("target/screens/ConnectGuestJobTest/email"));

        host.launch("dice://app/settings/connectguest");
        host.step("tap id:emailSignin");
        // The first field takes the email, the second the password.
        host.step("type id:dialog_edit_text1 ottoline@example.com");
        host.step("type id:dialog_edit_text2 secret12");
        host.step("tap id:positive_button");
        host.find("text:Username");
        host.step("tap id:positive_button");
        host.settle(3000);
        assertFalse(Preferences.getInstance().isGuestMode());
        assertEquals("ottoline@example.com", Preferences.getInstance().getEmail());

        // Logged out, the account signs in again by email (the picker's autologin offer declined).
        Preferences.clearCredentials();
        host = new Host(System.out, new File("target/screens/ConnectGuestJobTest/again"));
        host.launch(null);
        // The autologin offer, and any other dialog over the picker, is declined so that email
        // sign-in is reached.
        Login.declineDialogsOverPicker(host);
        host.step("tap id:emailSignin");
        host.step("type id:dialog_edit_text1 ottoline@example.com");
        host.step("type id:dialog_edit_text2 secret12");
        host.step("tap id:positive_button");
        host.settle(3000);
        assertTrue(Preferences.haveCredentials());
        assertEquals(id, Preferences.getInstance().getUserId());
    }

    @Test
    public void guestSwitchesToAnEmailAccountWithThePasswordEnteredAgain() {
        // An existing account whose id is kept for comparison. Its password is secret1, not the
        // wrong12 typed first.
        long id = server.addUser("Roller", "roller@example.com", "secret1");
        Login.guestAtHome(new Host(System.out, new File("target/screens/ConnectGuestJobTest/setup")));
        Host host = new Host(System.out, new File("target/screens/ConnectGuestJobTest/switch"));

        host.launch("dice://app/settings/connectguest");
        host.step("tap id:emailSignin");
        host.step("type id:dialog_edit_text1 roller@example.com");
        host.step("type id:dialog_edit_text2 wrong12");
        host.step("tap id:positive_button");
        host.find("text:Switch Facebook account");
        // Confirming the switch tries the wrong password, which brings up the error.
        host.step("tap id:positive_button");
        host.find("text:Wrong email or password");
        host.step("back");
        // Back closes the error. The password is asked again in a dialog whose first field is the
        // password.
        host.step("type id:dialog_edit_text1 secret1");
        host.step("tap id:positive_button");
        host.settle(3000);

        assertFalse(Preferences.getInstance().isGuestMode());
        assertEquals(id, Preferences.getInstance().getUserId());
        // The stored password is the one that finally succeeded.
        assertEquals("secret1", Preferences.getInstance().getPassword());
    }
}
