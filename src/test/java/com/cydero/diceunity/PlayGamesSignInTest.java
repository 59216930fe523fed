/*
 * Drives Play Games sign-in and sign-out on DiceUnityActivity the way Unity calls them, and
 * observes the results through UnityPlayer.sentMessages, the intents the activity starts, and the
 * "Games" log. One test connects a GoogleAuthenticator and fetches its auth code on a worker
 * thread, once before signOut and once after. Another seeds the GOOGLE_PLAY_GAMES_SIGNED_IN flag
 * so the activity connects on start, then asks for a leaderboard. The third signs out through
 * GoogleAuthActivity and checks that a later score sends nothing. Work handed across threads is
 * awaited by idling the main looper in bounded polling loops.
 */
package com.cydero.diceunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cydero.unity.DiceUnityApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Play Games sign-in and sign-out as Unity asks for them, through the stand-in Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DiceUnityApplication.class)
public class PlayGamesSignInTest {

    @Before
    public void setUp() {
        // sentMessages is a static list shared by every test, so it is cleared here and the full
        // toString comparisons see only this test's messages.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void connectReportsToTheGameObjectAndHandsAnAuthCode() throws Exception {
        DiceUnityActivity activity = Robolectric.buildActivity(DiceUnityActivity.class).setup().get();

        final GoogleAuthenticator authenticator = GoogleAuthenticator.build();
        authenticator.connect(activity, "GooglePlayGamesManager", "client-id");
        // connect returns before the connection exists, so the test polls until isConnected turns
        // true.
        awaitConnection(authenticator);

        assertTrue(authenticator.isConnected());
        // The game object name given to connect becomes the target of the only message sent.
        assertEquals("[GooglePlayGamesManager.OnGooglePlayGamesConnected()]", UnityPlayer.sentMessages.toString());
        // Unity asks for the code on its own thread: await() refuses the UI thread.
        Callable<String> authCode = new Callable<String>() {
            @Override
            public String call() {
                return authenticator.getAuthCode();
            }
        };
        // Each submit().get() blocks the test until getAuthCode returns on the executor's thread;
        // the finally shutdown frees that thread even when an assertion fails.
        ExecutorService unityThread = Executors.newSingleThreadExecutor();
        try {
            assertNotNull(unityThread.submit(authCode).get());
            // signed out, the client gets no code
            authenticator.signOut();
            assertFalse(authenticator.isConnected());
            // The same Callable is reused, so the only difference from the earlier call is the
            // signOut.
            assertNull(unityThread.submit(authCode).get());
        } finally {
            unityThread.shutdown();
        }
    }

    @Test
    public void signedInPlayerGetsTheLeaderboardAfterTheConnectionOnStart() throws Exception {
        // The flag GoogleAuthActivity stores after a Play Games sign-in: the next start connects.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(GoogleAuthActivity.GOOGLE_AUTH_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(GoogleAuthActivity.GOOGLE_PLAY_GAMES_SIGNED_IN, true).commit();
        // setup() runs create, start and resume, and the stored flag makes this start begin the
        // Play Games connection.
        DiceUnityActivity activity = Robolectric.buildActivity(DiceUnityActivity.class).setup().get();

        activity.showLeaderboard("leaderboard-1");
        // The leaderboard screen is started only once the connection has completed, so the loop
        // idles until an intent for result is queued, giving up after 500 rounds.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            idleMainLooper();
        }

        // The get variant removes the queued intent, unlike the peek used in the loop.
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("leaderboard-1", shown.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        assertTrue(activity.isLoggedInGoogle());
    }

    @Test
    public void signOutEndsThePlayGamesSignInSoScoresAreNoLongerSent() throws Exception {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(GoogleAuthActivity.GOOGLE_AUTH_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(GoogleAuthActivity.GOOGLE_PLAY_GAMES_SIGNED_IN, true).commit();
        ActivityController<DiceUnityActivity> unity = Robolectric.buildActivity(DiceUnityActivity.class).setup();
        DiceUnityActivity activity = unity.get();

        // Sign-out is handed to GoogleAuthActivity, so the test has to play the switch between
        // activities itself.
        activity.signOutWithLegacyGoogleAuth();
        // Android's part: the player's activity goes behind GoogleAuthActivity and comes back when it finishes
        unity.pause().stop();
        GoogleAuthActivity auth = Robolectric.buildActivity(GoogleAuthActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // GoogleAuthActivity finishes itself once sign-out is done; the loop waits for that,
        // bounded at 500 rounds.
        for (int i = 0; i < 500 && !auth.isFinishing(); i++) {
            idleMainLooper();
        }
        unity.restart().resume();
        idleMainLooper();
        activity.sendToGoogleLeaderboard("leaderboard-1", 1200);

        // The sign-out comes back to Unity as a cancelled-auth message to GoogleAuthManager, and
        // it is the only message sent.
        assertEquals("[GoogleAuthManager.HandleGoogleAuthCancelled()]", UnityPlayer.sentMessages.toString());
        assertFalse(activity.isLoggedInGoogle());
        // An empty "Games" log shows that the score sent after sign-out produced no Play Games log
        // entry.
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
    }

    /** Play services hand the connection over a background thread before it reaches the main looper. */
    private static void awaitConnection(GoogleAuthenticator authenticator) throws InterruptedException {
        // 500 rounds of idle plus a 10 ms sleep cap the wait at about 5 seconds; on timeout the
        // loop just ends and the caller's assertions report the failure.
        for (int i = 0; i < 500 && !authenticator.isConnected(); i++) {
            idleMainLooper();
        }
    }

    private static void idleMainLooper() throws InterruptedException {
        // idle() runs only the tasks already posted to the main looper; the sleep that follows
        // gives background threads time to post more before the next round.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
