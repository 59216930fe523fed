/*
 * Signs in on Home, starts a game with a remote guest, waits for the push token, then feeds one
 * push per listed type to a freshly built GcmListenerService as a GCM RECEIVE intent. After each
 * push it waits for a notification whose id is the type's value and checks the action of the
 * intent its tap sends, and the activity class where one is given. It then fires three of those
 * intents in turn and checks which screen, and which game, comes to the front.
 */
package com.renvifen.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renvifen.core.chat.ChatActivity;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.settings.SignedIn;
import com.renvifen.core.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.UUID;

import start.Host;
import start.WithServer;

/**
 * Pushes delivered as GCM would (a RECEIVE intent started at the listener service) each build the
 * notification whose tap opens the screen of that push type (a turn push the game it names, one the player made);
 * registration sent the token on open.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends WithServer {

    @Test
    public void pushesBuildNotificationsThatOpenTheirScreens() throws Exception {
        Host host = SignedIn.home("push");
        long me = Preferences.getInstance().getUserId();
        JobSetup.Remote.guest(server.getBaseUrl(), "Sam");
        String gameId = JobSetup.challenge("Sam");
        // Waits up to ten seconds for registration to store a token before any push is delivered.
        assertTrue(SignedIn.await(host, 10000, () -> Preferences.getInstance().getPushRegistrationToken() != null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // Each row holds the push type, the action its notification's intent must carry, and the
        // activity it must name, or null where only a non-null component is required.
        Object[][] pushes = {
                // a later game push updates, not cancels, an earlier one's pending intent (FLAG_UPDATE_CURRENT)
                {PushType.NUDGE, "game.VIEW", GameActivity.class},
                {PushType.TURN, "game.VIEW", GameActivity.class},
                {PushType.INVITE, "home.VIEW", HomeActivity.class},
                {PushType.FORFEIT, "home.VIEW", HomeActivity.class},
                {PushType.TOURNAMENT_INVITE_REGULAR, "tournamentInfo.VIEW", null},
                {PushType.SIT_AND_GO_RESULTS, "postSngGame.VIEW", null},
                {PushType.MESSAGE_NEW, "chat.VIEW", ChatActivity.class},
                {PushType.ADMIN_BROADCAST, "home.VIEW", HomeActivity.class},
        };
        // Incremented before each start, so the eight pushes run with start ids 1 to 8.
        int startId = 0;
        for (Object[] push : pushes) {
            final PushType type = (PushType) push[0];
            // The GameId is the challenged game, so game pushes open it, and a fresh
            // NotificationGuid per push keeps any two pushes from sharing one.
            String json = "{\"PushId\":\"p" + type.getValue() + "\",\"Type\":" + type.getValue()
                    + ",\"Text\":\"Your move with Sam\",\"Timestamp\":\"/Date(" + System.currentTimeMillis() + ")/\""
                    + ",\"SenderId\":42,\"RecipientId\":" + me + ",\"GameId\":\"" + gameId + "\",\"SenderName\":\"Sam\""
                    + ",\"RoomId\":\"r1\",\"Params\":{\"NotificationGuid\":\"" + UUID.randomUUID()
                    + "\",\"TournamentId\":\"t1\"}}";
            Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("from", "000000000000").putExtra("Message", json);
            // A new service instance handles each push, and its posting may finish later, hence
            // the wait below.
            Robolectric.buildService(GcmListenerService.class, receive).create().startCommand(0, ++startId);

            // Notifications are keyed by the type's value, so each type posts into its own slot.
            assertTrue("notification for " + type,
                    SignedIn.await(host, 10000, () -> notifications.getNotification(type.getValue()) != null));
            Notification notification = notifications.getNotification(type.getValue());
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(type.toString(), push[1], opens.getAction());
            if (push[2] != null) {
                assertEquals(type.toString(), ((Class<?>) push[2]).getName(), opens.getComponent().getClassName());
            }
            assertNotNull(type.toString(), opens.getComponent());
        }
        // Equal counts show no push replaced another's notification.
        assertEquals(pushes.length, notifications.size());
        // Taken now so the nudge and turn intents can be sent after the chat screen has opened.
        PendingIntent turn = notifications.getNotification(PushType.TURN.getValue()).contentIntent;
        PendingIntent nudge = notifications.getNotification(PushType.NUDGE.getValue()).contentIntent;

        // Tapping the chat notification opens the chat screen.
        notifications.getNotification(PushType.MESSAGE_NEW.getValue()).contentIntent.send();
        host.settle(2000);
        assertEquals(ChatActivity.class, host.current().getClass());

        // The nudge notification, posted before the turn one, still opens the game when tapped.
        nudge.send();
        // Settling lets the sent intent start its activity before the current one is read.
        host.settle(2000);
        assertEquals(GameActivity.class, host.current().getClass());
        assertEquals(gameId, host.current().getIntent().getStringExtra("game.id"));

        // Tapping the turn notification opens the game screen on the game made with Sam.
        turn.send();
        host.settle(2000);
        assertEquals(GameActivity.class, host.current().getClass());
        assertEquals(gameId, host.current().getIntent().getStringExtra("game.id"));
        // Sam is the guest created at the start, so the opened game is the one challenged above.
        assertEquals("Sam", GameManager.getGame(gameId).getOpponentPlayer().getName());
    }
}
