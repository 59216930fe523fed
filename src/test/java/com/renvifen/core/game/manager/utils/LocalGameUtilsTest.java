/*
 * Builds a two-player local DiceGame and drives it through LocalGameUtils. After each
 * DiceGame.play result, LocalGameUtils passes the turn to the other player, and after the last
 * turn it sets the final status, winner and game-over date. The status codes asserted here are 3
 * while turns remain, 4 with a winner, 5 on a tie and 6 after a forfeit.
 */
package com.renvifen.core.game.manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.dice.tutorial.DicePlayerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pass-and-play: turns alternate, and after player 2's 13th turn the higher total wins. */
@RunWith(RobolectricTestRunner.class)
public class LocalGameUtilsTest {

    private static final long ONE = 7L;
    private static final long TWO = -1L;

    /**
     * Starts in status 3 with player 1 to move, which both playOut and the forfeit test assume.
     */
    private static DiceGame newGame() {
        DiceGame game = new DiceGame();
        game.setGameId("local-test");
        game.setStatus(3);
        game.setPlayer1(new DicePlayerBuilder().withUserId(ONE).withName("One").build());
        game.setPlayer2(new DicePlayerBuilder().withUserId(TWO).withName("Two").build());
        game.setCurrentPlayerId(ONE);
        return game;
    }

    /** Plays 13 turns each; every row of player 1 scores {@code one}, every row of player 2 {@code two}. */
    private static DiceGame playOut(int one, int two) {
        DiceGame game = newGame();
        // turn / 2 gives both players the same row in the same order, 0 through 12, so each fills
        // 13 rows.
        for (int turn = 0; turn < 26; turn++) {
            boolean first = turn % 2 == 0;
            assertEquals(first ? ONE : TWO, game.getCurrentPlayerId());
            // The winning id stays -1 for as long as the game is running.
            assertEquals(-1L, game.getWinningPlayerId());
            LocalGameUtils.playTurn(game, game.play(ScoreTypes.values()[turn / 2], first ? one : two));
            assertEquals(first ? TWO : ONE, game.getCurrentPlayerId());
            // Both players keep a rolled-dice pool after every turn, not only the player who just
            // moved.
            assertNotNull(game.getPlayer1().getRolledDice());
            assertNotNull(game.getPlayer2().getRolledDice());
            // Turn 25 is player 2's 13th and ends the game, so the in-progress checks skip it.
            if (turn < 25) {
                assertEquals(3, game.getStatus());
                assertNull(game.getGameOverDate());
            }
        }
        return game;
    }

    @Test
    public void playerOneWithMorePointsWins() {
        DiceGame game = playOut(4, 2);
        // Thirteen rows at 4 points give 52 and at 2 points give 26, so the score is the plain sum
        // of the rows.
        assertEquals(52, game.getPlayer1().getScore());
        assertEquals(26, game.getPlayer2().getScore());
        assertEquals(4, game.getStatus());
        assertEquals(ONE, game.getWinningPlayerId());
        assertNotNull(game.getGameOverDate());
    }

    @Test
    public void playerTwoWithMorePointsWinsAndEqualTotalsTie() {
        DiceGame game = playOut(1, 3);
        assertEquals(4, game.getStatus());
        assertEquals(TWO, game.getWinningPlayerId());

        DiceGame tie = playOut(2, 2);
        assertEquals(5, tie.getStatus());
        // A tie names no winner, so the winning id becomes -2.
        assertEquals(-2L, tie.getWinningPlayerId());
    }

    @Test
    public void theForfeitingPlayerLeavesTheTurnToTheOther() {
        DiceGame game = newGame();
        // Player 1 forfeits before any turn is played, and the game ends at once.
        LocalGameUtils.forfeit(game, game.getPlayer1());
        assertEquals(6, game.getStatus());
        assertEquals(ONE, game.getResigningPlayerId());
        assertEquals(TWO, game.getCurrentPlayerId());
        assertNotNull(game.getGameOverDate());
    }
}
