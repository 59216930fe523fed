package com.renvifen.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.renvifen.core.Application;
import com.renvifen.core.login.steps.GoogleLoginStep;
import com.renvifen.core.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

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
        // A fresh install is a new process. An earlier test in this JVM may have left a Google sign-in
        // waiting on the program's static event bus (its sign-in error never closed): that step would take
        // this sign-in's answer too and race this picker's step for the same account.
        EventBus bus = Application.getEventBus();
        Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object left : new ArrayList<>(subscribers.keySet())) {
            if (left instanceof GoogleLoginStep) {
                bus.unregister(left);
            }
        }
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
        // the sign-up sent the account's email, which Settings shows
        host.step("menu menu_settings");
        assertNotNull(host.find("text:player@example.com"));
    }
}
