package com.renvifen.core.newGameMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.renvifen.core.Application;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.views.swipe.SwipeView;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.EnvironmentSwitchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

/**
 * The new-game menu from Home: search by user name (an unknown name is answered 404 and shown,
 * a known one starts the game), a random opponent (waits until another user asks, then both are
 * in the game, nobody asked to accept it), local pass-and-play (no server; a forfeit names the other
 * player the winner) and the promoted buddies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGameMenuJobTest extends WithServer {

    private static DiceGame shownGame(Host host) {
        assertEquals(GameActivity.class, host.current().getClass());
        String id = host.current().getIntent().getStringExtra("game.id");
        assertNotNull(id);
        return GameManager.getGame(id);
    }

    @Test
    public void searchRandomAndLocal() {
        JobSetup.tutorialDone();
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bobby");
        JobSetup.guest("Ann");
        Host host = new Host(System.out, new File("target/screens/new-game"));
        host.launch(null);

        // search: an unknown name is answered "not found"
        host.step("tap id:mainMenuNewGameButton");
        host.step("type id:usernameSearch Nobody");
        host.step("tap id:searchButton");
        host.step("tap id:positive_button");
        host.find("text:Username not found.");
        host.step("back");
        // a known name starts the game with that user
        host.step("type id:usernameSearch Bobby");
        host.step("tap id:searchButton");
        host.step("tap id:positive_button");
        DiceGame withBob = shownGame(host);
        assertEquals(bob.userId, withBob.getPlayer2().getUserId());
        host.step("back");

        // random: nobody else is looking yet, so the game waits for an opponent
        host.step("tap id:mainMenuNewGameButton");
        host.step("scroll id:newGameMenuItems text:Random opponent");
        host.step("tap text:Random opponent");
        DiceGameSummary searching = null;
        for (DiceGameSummary s : GameManager.getSummaries()) {
            if (s.isSearching()) {
                searching = s;
            }
        }
        assertNotNull("a searching game", searching);
        // Bob asks for a random opponent too and gets Ann's game
        JsonObject paired = bob.call("POST", "/v4/dice/games/random", "{\"StartContext\":1}").getAsJsonObject("Data").getAsJsonObject("Game");
        assertEquals(searching.getGameId(), paired.get("GameId").getAsString());
        GameManager.updateGame(searching.getGameId());
        host.settle(2000);
        assertEquals(bob.userId, GameManager.getGame(searching.getGameId()).getPlayer2().getUserId());
        host.show();

        // Cleo asks first this time: Ann's random opponent joins Cleo's game, and Ann isn't asked to accept it
        JobSetup.Remote cleo = JobSetup.Remote.guest(server.getBaseUrl(), "Cleo");
        cleo.call("POST", "/v4/dice/games/random", "{\"StartContext\":1}");
        while (host.current().getClass() != com.renvifen.core.home.HomeActivity.class) {
            host.step("back");
        }
        host.step("tap id:mainMenuNewGameButton");
        host.step("scroll id:newGameMenuItems text:Random opponent");
        host.step("tap text:Random opponent");
        host.settle(2000);
        assertEquals(cleo.userId, shownGame(host).getPlayer1().getUserId());
        assertFalse(host.show().contains("Start a new game with Cleo?"));

        // local pass-and-play: a game against "Player 2" on this device
        while (host.current().getClass() != com.renvifen.core.home.HomeActivity.class) {
            host.step("back");
        }
        host.step("tap id:mainMenuNewGameButton");
        host.step("scroll id:newGameMenuItems text:Local play");
        host.step("tap text:Local play");
        DiceGame local = shownGame(host);
        assertTrue(local.isLocal());
        assertEquals(-1L, local.getPlayer2().getUserId());
        host.step("tap id:rollButton");
        host.step("tap id:chancerow");
        host.step("tap id:playButton");
        assertEquals(-1L, GameManager.getGame(local.getGameId()).getCurrentPlayerId());
        // Player 2 plays; back on her turn Ann forfeits, and Player 2 is named the winner
        host.step("tap id:rollButton");
        host.step("tap id:onesrow");
        host.step("tap id:playButton");
        host.step("menu menu_forfeit");
        host.step("tap id:positive_button");
        assertNotNull(host.find("text:Player 2 won!"));
    }

    /**
     * The deck on the new-game menu holds the promoted buddies the server picked from the players Ann
     * hasn't played (Dana, seen last, is the match of the day instead); a swipe to the right on the top card
     * starts a promoted-buddy game with Cleo.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void promotedBuddy() {
        JobSetup.tutorialDone();
        JobSetup.Remote cleo = JobSetup.Remote.guest(server.getBaseUrl(), "Cleo");
        JobSetup.Remote.guest(server.getBaseUrl(), "Dana");
        JobSetup.guest("Ann");
        // the suggestions the program holds from an earlier test's server go, as on a switch of server
        Application.getEventBus().post(new EnvironmentSwitchEvent());
        Host host = new Host(System.out, new File("target/screens/new-game-promoted"));
        host.launch(null);
        host.step("tap id:mainMenuNewGameButton");
        SwipeView<SuggestedUser> deck = (SwipeView<SuggestedUser>) host.find("id:swipeView");
        JobSetup.await("promoted buddies", () -> deck.getActiveItem() != null, 10000);
        assertEquals("Cleo", deck.getActiveItem().getName());
        host.step("swipe id:swipeView right");
        host.settle(2000);
        assertEquals(cleo.userId, shownGame(host).getPlayer2().getUserId());
        assertTrue(server.requests().contains("POST /v4/dice/games/promoted"));
    }
}
