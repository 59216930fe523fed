package com.renvifen.core.home.gamelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.StartProgram;
import start.WithServer;

/**
 * The game list with its your-turn / their-turn / finished sections and pull to refresh, and the
 * actions on its games: nudge, decline an invitation, delete a finished game and rematch.
 */
@RunWith(StartProgram.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameListJobTest extends WithServer {

    private static String create(JobSetup.Remote from, long to) {
        return from.call("POST", "/v4/dice/games/pvp", "{\"StartContext\":3,\"OpponentUserId\":" + to + "}")
                .getAsJsonObject("Data").getAsJsonObject("Game").get("GameId").getAsString();
    }

    private static JsonObject game(JobSetup.Remote who, String id) {
        return who.call("GET", "/v2/dice/games/" + id, null).getAsJsonObject("Data").getAsJsonObject("Game");
    }

    /** The game ids in the user's list on the server. */
    private static String list(JobSetup.Remote who) {
        JsonArray games = who.call("POST", "/v2/dice/users/" + who.userId + "/games/", "{\"ExistingGames\":[]}")
                .getAsJsonObject("Data").getAsJsonArray("ShowGames");
        StringBuilder ids = new StringBuilder();
        for (JsonElement g : games) {
            ids.append(g.getAsJsonObject().get("GameId").getAsString()).append(' ');
        }
        return ids.toString();
    }

    /** Scrolls the game list until {@code text} shows. */
    private static void see(Host host, String text) {
        host.step("scroll id:gameList text:" + text);
        host.find("text:" + text);
    }

    /** The list row showing {@code name}. */
    private static GameListEntryView entry(Host host, String name) {
        see(host, name);
        android.view.View v = host.find("text:" + name);
        while (!(v instanceof GameListEntryView)) {
            v = (android.view.View) v.getParent();
        }
        return (GameListEntryView) v;
    }

    /** How many shown views read {@code text}. */
    private static int shown(android.view.View view, String text) {
        int count = view instanceof android.widget.TextView && view.isShown()
                && text.equals(((android.widget.TextView) view).getText().toString()) ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                count += shown(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }

    private static void home(Host host) {
        while (host.current().getClass() != HomeActivity.class) {
            host.step("back");
        }
    }

    @Test
    public void sectionsRefreshNudgeDeclineDeleteRematch() {
        JobSetup.tutorialDone();
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        JobSetup.Remote cleo = JobSetup.Remote.guest(server.getBaseUrl(), "Cleo");
        JobSetup.Remote dan = JobSetup.Remote.guest(server.getBaseUrl(), "Dan");
        JobSetup.Remote finn = JobSetup.Remote.guest(server.getBaseUrl(), "Finn");
        JobSetup.guest("Ann");
        JobSetup.Remote ann = JobSetup.Remote.deviceUser(server.getBaseUrl());

        // Dan has challenged Ann and moves first: their turn. Cleo challenged Ann and played: an invitation, Ann's turn.
        String withDan = create(dan, ann.userId);
        String invite = create(cleo, ann.userId);
        cleo.playTurn(invite, 12, 20);
        // Bob and Finn challenged Ann and resigned: finished games.
        String finished = create(bob, ann.userId);
        bob.call("POST", "/v2/dice/games/" + finished + "/turns", "{\"State\":null,\"StateVersion\":0,\"Resigned\":true}");
        String finnGame = create(finn, ann.userId);
        finn.call("POST", "/v2/dice/games/" + finnGame + "/turns", "{\"State\":null,\"StateVersion\":0,\"Resigned\":true}");

        Host host = new Host(System.out, new File("target/screens/game-list"));
        host.launch(null);
        for (String shown : new String[]{"Your turn", "Cleo", "Their turn", "Dan", "Game over", "Bob", "Finn"}) {
            see(host, shown);
        }

        // pull to refresh brings a game started meanwhile
        JobSetup.Remote eve = JobSetup.Remote.guest(server.getBaseUrl(), "Eve");
        create(eve, ann.userId);
        host.step("scroll id:gameList 0");
        host.step("pull id:gameList");
        host.settle(3000);
        see(host, "Eve");

        // decline Cleo's invitation from the game board
        see(host, "Cleo");
        host.step("tap text:Cleo");
        assertEquals(GameActivity.class, host.current().getClass());
        host.step("tap id:negative_button");
        host.settle(2000);
        assertEquals(2, game(cleo, invite).get("Status").getAsInt());
        home(host);

        // delete Bob's finished game: long press, confirm; the server hides it from Ann's list
        assertTrue(list(ann).contains(finished));
        // (the oldest finished game, at the list's end; a suggested new game with Bob may stand above)
        host.step("scroll id:gameList " + (((android.widget.ListView) host.find("id:gameList")).getCount() - 1));
        int bobs = shown(host.current().getWindow().getDecorView(), "Bob");
        host.step(bobs > 1 ? "hold text:Bob " + (bobs - 1) : "hold text:Bob");
        host.step("tap id:positive_button");
        host.settle(2000);
        assertTrue(!list(ann).contains(finished));

        // rematch Finn from the finished game's button: a new game with Finn
        String before = list(finn);
        entry(host, "Finn").findViewById(com.renvifen.dice.free.R.id.gamelistButton).performClick();
        host.settle(3000);
        assertNotEquals(before, list(finn));
        home(host);

        // Dan has just moved: the list's nudge button tells how long until a nudge is allowed
        entry(host, "Dan").findViewById(com.renvifen.dice.free.R.id.gamelistButton).performClick();
        host.settle(1000);
        host.find("text:You can nudge again in 23 hours.");
        host.step("tap id:positive_button");
        // a day later the same button nudges; the server has it, so a second nudge within the hour is refused
        host.step("time +25h");
        entry(host, "Dan").findViewById(com.renvifen.dice.free.R.id.gamelistButton).performClick();
        host.settle(2000);
        JsonObject again = ann.call("POST", "/v2/dice/games/" + withDan + "/nudges", null);
        assertEquals(6012, again.getAsJsonObject("Error").get("Code").getAsInt());
        host.show();
    }
}
