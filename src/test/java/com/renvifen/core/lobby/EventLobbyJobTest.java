package com.renvifen.core.lobby;

import static org.junit.Assert.assertEquals;


import com.google.gson.JsonObject;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.ui.LobbyActivity;
import com.renvifen.core.tournaments.activities.TournamentInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventLobbyJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        GuestSession.startAfresh();
    }

    /** The event lobby lists the events; an event's entry opens its screen. */
    @Test
    public void eventsAndAnEntry() {
        Host host = new Host(System.out, new File("target/screens/lobby"));
        host.launch("dice://game/eventlobby/open");
        assertEquals(LobbyActivity.class, host.current().getClass());
        host.step("scroll id:listView 3");
        // the daily tournament's Play opens the event's own screen through the event's link
        host.step("tap text:Play");
        assertEquals(TournamentInfoActivity.class, host.current().getClass());
    }

    /** A reward in the inbox (a ranked win, the opponent resigned) shows on the lobby's standings tab; Claim credits it. */
    @Test
    public void claimAReward() {
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        JobSetup.Remote me = JobSetup.Remote.deviceUser(server.getBaseUrl());
        String ranked = "{\"SeasonKey\":\"ranked-1\",\"ExpectedEntryCost\":0}";
        bob.call("POST", "/v4/dice/games/ranked", ranked);
        JsonObject game = me.call("POST", "/v4/dice/games/ranked", ranked).getAsJsonObject("Data").getAsJsonObject("Game");
        bob.call("POST", "/v2/dice/games/" + game.get("GameId").getAsString() + "/turns",
                "{\"Resigned\":true,\"StateVersion\":" + game.getAsJsonObject("Player1").get("StateVersion") + "}");

        Host host = new Host(System.out, new File("target/screens/lobby-claim"));
        host.launch("dice://game/eventlobby/open");
        // the second tab: the standings, with the rewards to claim
        host.step("child id:tabIndicator 1");
        host.find("text:Ranked win");
        int diamonds = InventoryManager.getQuantity(CommodityKey.DiamondDice);
        host.step("tap text:Claim");
        host.settle(2000);
        assertEquals(diamonds + 2, InventoryManager.getQuantity(CommodityKey.DiamondDice));
        assertEquals(0, me.call("GET", "/v4/dice/reward-inbox/unclaimed", null).getAsJsonObject("Data").getAsJsonArray("UnclaimedRewards").size());
    }

    /**
     * A support gift in the inbox stays offered after a game ends on the device (Bob's challenge, whose last
     * turn the user plays on the game screen); the end of a game no longer drops the rewards cached for the lobby.
     */
    @Test
    public void giftAfterAGame() {
        System.setProperty("gameserver.inboxReward", "2");
        try {
            JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
            JobSetup.Remote me = JobSetup.Remote.deviceUser(server.getBaseUrl());
            String game = bob.call("POST", "/v4/dice/games/pvp", "{\"StartContext\":3,\"OpponentUserId\":" + me.userId + "}")
                    .getAsJsonObject("Data").getAsJsonObject("Game").get("GameId").getAsString();
            for (int row = 0; row < 12; row++) {
                bob.playTurn(game, row, 0);
                me.playTurn(game, row, 0);
            }
            bob.playTurn(game, 12, 0);

            Host host = new Host(System.out, new File("target/screens/lobby-gift"));
            host.launch(null);
            JobSetup.chanceTurn(host, "Bob");
            host.launch("dice://game/eventlobby/open");
            host.step("child id:tabIndicator 1");
            host.find("text:A gift from support");
        } finally {
            System.clearProperty("gameserver.inboxReward");
        }
    }
}
