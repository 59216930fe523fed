package com.renvifen.core.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.dice.game.gameboard.widgets.DiceButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

/**
 * Take a turn from the game list: roll from the server's pool, hold dice, roll again, pick a row
 * and see the score ScoreCalculator gives, play; the turn reaches the server, the opponent plays
 * the next turn and the first user sees it after a pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakeTurnJobTest extends WithServer {

    private static int[] dice(Host host) {
        int[] values = new int[5];
        for (int i = 0; i < 5; i++) {
            values[i] = ((DiceButton) host.find("id:dice" + (i + 1))).getValue();
        }
        return values;
    }

    @Test
    public void rollHoldPickAndPlayThenSeeTheOpponentsTurn() {
        JobSetup.tutorialDone();
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        JobSetup.guest("Ann");
        String gameId = JobSetup.challenge("Bob");
        int[] pool = GameManager.getGame(gameId).getPlayer1().getRolledDice();

        Host host = new Host(System.out, new File("target/screens/take-turn"));
        host.launch(null);
        host.step("tap text:Bob");
        assertEquals(GameActivity.class, host.current().getClass());

        // the first roll shows the first five values of the server's pool
        host.step("tap id:rollButton");
        int[] first = dice(host);
        for (int i = 0; i < 5; i++) {
            assertEquals(pool[i], first[i]);
        }
        // hold the first two dice: the next roll changes only the other three, from the pool's next values
        host.step("tap id:dice1");
        host.step("tap id:dice2");
        host.step("tap id:rollButton");
        int[] second = dice(host);
        assertEquals(first[0], second[0]);
        assertEquals(first[1], second[1]);
        for (int i = 2; i < 5; i++) {
            assertEquals(pool[3 + i], second[i]);
        }

        host.step("tap id:chancerow");
        int expected = ScoreCalculator.calculate(ScoreTypes.CHANCE, second, false);
        assertEquals(String.valueOf(expected), ((TextView) host.find("id:chancerow").findViewById(R.id.score)).getText().toString());
        host.step("tap id:playButton");
        host.settle(3000);

        // the server has the turn: Bob's turn now, Ann's board holds the chance row
        JsonObject game = bob.call("GET", "/v2/dice/games/" + gameId, null).getAsJsonObject("Data").getAsJsonObject("Game");
        assertEquals(bob.userId, game.get("CurrentPlayerId").getAsLong());
        assertEquals(expected, game.getAsJsonObject("Player1").getAsJsonObject("State").getAsJsonArray("GameBoard").get(12).getAsInt());

        // Bob scores his first roll as chance; Ann sees it after refreshing her list and opening the game
        int[] bobDice = bob.firstRoll(gameId);
        int bobPoints = 0;
        for (int d : bobDice) {
            bobPoints += d;
        }
        bob.playTurn(gameId, 12, bobPoints);
        host.step("back");
        host.step("pull id:ptrLayout");
        host.settle(3000);
        host.step("tap text:Bob");
        DiceGame seen = GameManager.getGame(gameId);
        assertEquals(bobPoints, seen.getPlayer2().getState().getGameBoard()[12]);
        assertTrue(seen.isReallyYourTurn());
        host.show();
    }
}
