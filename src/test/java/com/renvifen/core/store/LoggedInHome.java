package com.renvifen.core.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvifen.core.Intents;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import org.robolectric.RuntimeEnvironment;

import start.Host;

/**
 * Test setup for the store, stats and awards jobs: the tutorial marked finished and a guest signed in
 * through the program's UserController against the server stand-in, then the program started with a link.
 */
public final class LoggedInHome {
    private LoggedInHome() {
    }

    /** Signs in a new guest, then launches the program with {@code link} (null: plain start to Home). */
    public static Activity open(Host host, String link) {
        Preferences.getInstance().setTutorialFinished(RuntimeEnvironment.getApplication());
        final String[] failure = {null};
        UserController.createUser(new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
            }

            @Override
            public void onFailure(int error, String message) {
                failure[0] = error + " " + message;
            }
        });
        for (int i = 0; i < 50 && !Preferences.haveCredentials() && failure[0] == null; i++) {
            host.settle(200);
        }
        assertTrue("guest login: " + failure[0], Preferences.haveCredentials());
        return host.launch(link);
    }

    /** Starts a screen from the one on top through the program's Intents, as its callers do. */
    public static Activity start(Host host, Intents.Builder screen) {
        host.current().startActivity(screen.toIntent());
        return host.settle();
    }
}
