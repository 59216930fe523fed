/*
 * Sets up a running game between two guests through the test server, forfeits it from the device's
 * game screen, then reads the game back through the opponent's remote client. The check covers the
 * server's status, resigning player and winner. The device user is the challenger, and one turn
 * each is played so that the game is on the device user's turn when the screen opens.
 */
package com.renvifen.dice.game;

import static org.junit.Assert.assertEquals;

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

/** Forfeit from the game menu: the server ends the game with the opponent as winner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForfeitJobTest extends WithServer {

    @Test
    public void forfeitEndsTheGame() {
        JobSetup.tutorialDone();
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        JobSetup.guest("Ann");
        JobSetup.Remote ann = JobSetup.Remote.deviceUser(server.getBaseUrl());
        // Ann challenges Bob and plays; Bob accepts by playing his turn: Ann's turn in a running game
        String gameId = JobSetup.challenge("Bob");
        // The device's first turn scores the chance row, so the challenge is played and sent.
        JobSetup.deviceTurn(gameId, com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.CHANCE);
        // The opponent's turn accepts the challenge and hands the turn back to the device user.
        bob.playTurn(gameId, 12, 5);

        Host host = new Host(System.out, new File("target/screens/forfeit"));
        host.launch(null);
        // Opens the game from the list by the opponent's name.
        host.step("tap text:Bob");
        assertEquals(GameActivity.class, host.current().getClass());
        host.step("menu menu_forfeit");
        // Confirms the forfeit; the settle lets the resign request finish before the game is
        // fetched.
        host.step("tap id:positive_button");
        host.settle(2000);
        JsonObject game = bob.call("GET", "/v2/dice/games/" + gameId, null).getAsJsonObject("Data").getAsJsonObject("Game");
        // The status value this test expects once the game is ended by forfeit.
        assertEquals(6, game.get("Status").getAsInt());
        assertEquals(ann.userId, game.get("ResigningPlayerId").getAsLong());
        assertEquals(bob.userId, game.get("WinningPlayerId").getAsLong());
    }
}
