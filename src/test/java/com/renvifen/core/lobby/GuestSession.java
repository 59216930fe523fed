package com.renvifen.core.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.util.EnvironmentSwitchEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Test setup for the event-mode jobs: the tutorial marked finished and a guest account created on the server
 * stand-in, both through the program's own classes, so that a launch reaches a logged-in Home.
 */
public final class GuestSession {
    private GuestSession() {
    }

    /**
     * The program's singletons may hold what an earlier test's server handed out. As on a switch of server: its
     * own reset of what it stored, a guest of this server, then the events a server switch and a finished login
     * post, on which its managers (tournaments, sit-and-go tiers and entries, events...) fetch again.
     */
    public static void startAfresh() {
        start.Login.freshInstall();
        start();
        Application.getEventBus().post(new EnvironmentSwitchEvent());
        Preferences prefs = Preferences.getInstance();
        Application.getEventBus().post(new LoginService.LoginCompleteEvent(prefs.getSessionToken(), prefs.getUserId(), prefs.getAccessToken()));
    }

    /** Marks the tutorial finished and logs in as a new guest; returns the new user's id. */
    public static long start() {
        Preferences.getInstance().setTutorialFinished(RuntimeEnvironment.getApplication());
        final String[] result = new String[1];
        UserController.createUser(new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                result[0] = "ok";
            }

            @Override
            public void onFailure(int error, String message) {
                result[0] = "failed " + error + " " + message;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!"ok".equals(result[0])) {
            throw new AssertionError("guest login: " + result[0]);
        }
        return Preferences.getInstance().getUserId();
    }
}
