/*
 * Drives a two-user chat in a game through a server. Bob is a remote HTTP client and Ann is the
 * device user. Unread counts and message lists are read back over HTTP, while Ann's side is worked
 * through the launched program by Host steps. A second phase adds many lines and a push, then
 * checks the list's scroll position after another reply.
 */
package com.renvifen.core.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

/** In-game chat: the opponent's message shows as unread, is read in the chat screen, and a reply reaches the opponent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobTest extends WithServer {

    /**
     * Posts the games-list request with an empty ExistingGames list and scans ShowGames for the
     * id; a game missing from the list fails the test instead of passing for zero unread.
     */
    private static int unread(JobSetup.Remote who, String gameId) {
        for (JsonElement g : who.call("POST", "/v2/dice/users/" + who.userId + "/games/", "{\"ExistingGames\":[]}")
                .getAsJsonObject("Data").getAsJsonArray("ShowGames")) {
            if (g.getAsJsonObject().get("GameId").getAsString().equals(gameId)) {
                return g.getAsJsonObject().get("UnreadMessageCount").getAsInt();
            }
        }
        throw new AssertionError("no game " + gameId);
    }

    @Test
    public void readAndReply() {
        // With the tutorial marked done the launch lands on Home, where the game shows under Bob's
        // name for the tap below.
        JobSetup.tutorialDone();
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        // Order matters: guest("Ann") makes Ann the device user, and only then does deviceUser
        // read her id and token from Preferences.
        JobSetup.guest("Ann");
        JobSetup.Remote ann = JobSetup.Remote.deviceUser(server.getBaseUrl());
        String gameId = JobSetup.challenge("Bob");
        // The message is addressed to Ann's id, so it is her count for this game that becomes 1.
        bob.call("POST", "/v2/DICE/games/" + gameId + "/messages/", "{\"GameId\":\"" + gameId + "\",\"RecipientPlayerId\":" + ann.userId + ",\"Message\":\"Good luck\"}");
        assertEquals(1, unread(ann, gameId));

        Host host = new Host(System.out, new File("target/screens/chat"));
        host.launch(null);
        host.step("tap text:Bob");
        assertEquals(GameActivity.class, host.current().getClass());
        host.step("menu menu_chat");
        assertEquals(ChatActivity.class, host.current().getClass());
        // Lets the chat screen's requests finish; the text check and Ann's count dropping to 0
        // both depend on them having landed.
        host.settle(2000);
        host.find("text:Good luck");
        // the layout's test button has no listener in ChatFragment: not shown
        assertFalse(host.find("id:testCheckForNewMessages").isShown());
        assertEquals(0, unread(ann, gameId));

        host.step("type id:chatMessageText Thanks, you too");
        host.step("tap id:chatSendButton");
        host.settle(2000);
        // Bob's count for the game going from 0 to 1 shows the reply reached the server addressed
        // to him.
        assertEquals(1, unread(bob, gameId));
        boolean got = false;
        for (JsonElement m : bob.call("GET", "/v2/DICE/games/" + gameId + "/messages/", null).getAsJsonArray("Data")) {
            JsonObject msg = m.getAsJsonObject();
            // The flag only turns true for a message matching both the text and Ann as sender, and
            // stays true once set.
            got |= "Thanks, you too".equals(msg.get("Text").getAsString()) && msg.get("FromPlayerId").getAsLong() == ann.userId;
        }
        assertTrue("Bob has Ann's reply", got);

        // a reply in a chat longer than the screen leaves the list at the newest messages
        for (int i = 1; i <= 30; i++) {
            // Thirty more lines make the chat longer than the list can show at once.
            bob.call("POST", "/v2/DICE/games/" + gameId + "/messages/", "{\"GameId\":\"" + gameId + "\",\"RecipientPlayerId\":" + ann.userId + ",\"Message\":\"Line " + i + "\"}");
        }
        // A push carrying the last line, with Bob as sender and Ann as recipient for this game, is
        // handed to the program through Host.
        host.step("push {\"PushId\":\"p30\",\"Type\":200,\"Text\":\"Line 30\",\"Timestamp\":\"/Date(" + System.currentTimeMillis()
                + ")/\",\"SenderId\":" + bob.userId + ",\"RecipientId\":" + ann.userId + ",\"GameId\":\"" + gameId
                + "\",\"SenderName\":\"Bob\",\"Params\":{\"NotificationGuid\":\"g30\"}}");
        host.settle(2000);
        host.step("type id:chatMessageText Bye");
        host.step("tap id:chatSendButton");
        host.settle(2000);
        ListView list = (ListView) host.find("id:chatMessageList");
        // One row of slack: if the count were 33, last visible positions 31 and 32 pass.
        assertTrue("newest in sight: " + list.getLastVisiblePosition() + " of " + list.getCount(),
                list.getLastVisiblePosition() >= list.getCount() - 2);
    }
}
