package com.renvifen.core.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydero.services.auth.Authentication;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import start.Host;

/**
 * Test setup for the jobs that start signed in: the tutorial is marked finished and a guest is
 * created through the program's own UserController against the server stand-in, then the program
 * is launched from its start until Home shows.
 */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs in as a guest and launches the program to Home. */
    public static Host home(String screens) {
        guest();
        return launch(screens);
    }

    /** Launches the program from its start until Home shows. */
    public static Host launch(String screens) {
        Host host = new Host(System.out, new File("target/screens/" + screens));
        host.launch(null);
        for (int i = 0; i < 20 && !(host.current() instanceof HomeActivity); i++) {
            host.settle(500);
        }
        return host;
    }

    /** Marks the tutorial finished and creates a guest account unless credentials are stored. */
    public static void guest() {
        // The program keeps its Preferences in a static; a fresh one reads this test's storage.
        Preferences.getInstance(true).setTutorialFinished(RuntimeEnvironment.getApplication());
        if (Preferences.haveCredentials()) {
            return;
        }
        create(null);
    }

    /**
     * Marks the tutorial finished and creates an account (not a guest) with {@code email} through the
     * program's Google sign-up, whose stand-in hands a local token.
     */
    public static void account(String email) {
        Preferences.getInstance(true).setTutorialFinished(RuntimeEnvironment.getApplication());
        Authentication.Credentials credentials = new Authentication.Credentials();
        credentials.setProvider(Authentication.Provider.Google);
        credentials.setToken("local-google-" + email);
        credentials.setEmail(email);
        create(credentials);
    }

    private static void create(Authentication.Credentials credentials) {
        final Object[] result = new Object[1];
        UserController.LoginListener listener = new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                result[0] = loginResponse;
            }

            @Override
            public void onFailure(int error, String message) {
                result[0] = error + " " + message;
            }
        };
        if (credentials == null) {
            UserController.createUser(listener);
        } else {
            UserController.createUser(credentials, listener, null);
        }
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!(result[0] instanceof LoginResponse)) {
            throw new AssertionError("sign-up failed: " + result[0]);
        }
    }

    /** Runs the main looper for up to {@code ms} of real time until {@code done} holds. */
    public static boolean await(Host host, long ms, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.settle(100);
        }
        return done.getAsBoolean();
    }

}
