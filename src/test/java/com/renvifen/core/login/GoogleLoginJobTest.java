package com.renvifen.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.renvifen.core.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import start.Host;
import start.Login;
import start.WithServer;

/** Google login: the picker, its silent autologin finding nobody, then Google sign-in with the device's account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleLoginJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        Login.freshInstall();
    }

    @Test
    public void googleAccountOnTheDeviceSignsInAndGetsAnAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("player@example.com", "com.google"));
        Preferences.getInstance().setTutorialFinished(RuntimeEnvironment.getApplication());
        Host host = new Host(System.out, new File("target/screens/GoogleLoginJobTest"));

        host.launch(null);
        host.settle(3000);

        List<String> requests = server.requests();
        assertTrue(requests.toString(), requests.contains("GET /v3/autologins/DICE"));
        assertTrue(requests.toString(), requests.contains("POST /v2/sessions"));
        assertTrue(requests.toString(), requests.contains("POST /v2/users"));
        assertTrue(Preferences.haveCredentials());
        assertFalse(Preferences.getInstance().isGuestMode());
        long id = Preferences.getInstance().getUserId();
        assertTrue(server.requests().toString(), server.requests().contains("GET /v2/users/" + id));
        assertTrue(server.requests().contains("POST /v2/open"));
        assertNull("login picker closed", Login.picker());
        assertEquals(com.renvifen.core.home.HomeActivity.class, host.current().getClass());
    }
}
