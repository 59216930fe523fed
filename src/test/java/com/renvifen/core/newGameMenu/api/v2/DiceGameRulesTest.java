package com.renvifen.core.newGameMenu.api.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.renvifen.core.game.JobSetup.Roller;
import com.renvifen.core.newGameMenu.api.v2.DiceGame.SubScoreTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Subtotals and the upper bonus of DiceGame.getScore, and how DiceGame.roll takes dice from the pool. */
@RunWith(RobolectricTestRunner.class)
public class DiceGameRulesTest {

    private static DiceState board(int... values) {
        DiceState state = new DiceState();
        state.setGameBoard(values);
        return state;
    }

    @Test
    public void upperBonusStartsAtExactly63() {
        DiceGame game = new DiceGame();
        // 3 + 6 + 9 + 12 + 15 + 18 = 63 in the upper rows; the lower rows hold 25, 30 and five unfilled
        DiceState at63 = board(3, 6, 9, 12, 15, 18, -1, -1, 25, 30, -1, -1, -1);
        assertEquals(63, game.getScore(at63, SubScoreTypes.SUBTOTAL));
        assertEquals(35, game.getScore(at63, SubScoreTypes.BONUS));
        assertEquals(98, game.getScore(at63, SubScoreTypes.UPPERTOTAL));
        assertEquals(55, game.getScore(at63, SubScoreTypes.LOWERTOTAL));
        assertEquals(153, game.getScore(at63, SubScoreTypes.TOTAL));

        // one short of 63: no bonus
        DiceState at62 = board(2, 6, 9, 12, 15, 18, -1, -1, 25, 30, -1, -1, -1);
        assertEquals(0, game.getScore(at62, SubScoreTypes.BONUS));
        assertEquals(62, game.getScore(at62, SubScoreTypes.UPPERTOTAL));
        assertEquals(117, game.getScore(at62, SubScoreTypes.TOTAL));

        // a repeated five of a kind (30 + 50 in the sixes) counts for the total; its 50 does not count toward the bonus
        DiceState extra = board(3, 6, 9, 12, -1, 80, -1, -1, -1, -1, -1, 50, -1);
        assertEquals(60, game.getScore(extra, SubScoreTypes.SUBTOTAL));
        assertEquals(0, game.getScore(extra, SubScoreTypes.BONUS));
        assertEquals(50, game.getScore(extra, SubScoreTypes.MFOKUPPERTOTAL));
        assertEquals(160, game.getScore(extra, SubScoreTypes.TOTAL));
    }

    @Test
    public void rollTakesTheServersPoolInOrderAndKeepsHeldDice() {
        DiceGame game = new DiceGame();
        DicePlayer player = new DicePlayer();
        player.setUserId(7L);
        player.setRolledDice(new int[]{6, 6, 2, 3, 1, 6, 5, 4});
        Roller roller = new Roller();

        game.roll(roller, 5, player, false);
        assertArrayEquals(new int[]{6, 6, 2, 3, 1}, player.getState().getCurrentTurn());
        assertEquals(5, game.getRolledDiceIndex());
        assertEquals(1, player.getState().getMove());

        // hold the two sixes: the other three dice take the next three values of the pool
        roller.held[0] = true;
        roller.held[1] = true;
        game.roll(roller, 5, player, false);
        assertArrayEquals(new int[]{6, 6, 6, 5, 4}, player.getState().getCurrentTurn());
        assertEquals(8, game.getRolledDiceIndex());
        assertEquals(2, player.getState().getMove());
        assertEquals(2, player.getState().getRolls().size());

        // the pool is used up: a third roll of three dice has no values left
        roller.held[2] = false;
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> game.roll(roller, 5, player, false));
        assertEquals(true, e.getMessage().startsWith("Not enough rolled dice"));
    }

    @Test
    public void holdingEveryDieRollsNothing() {
        DiceGame game = new DiceGame();
        DicePlayer player = new DicePlayer();
        player.setUserId(7L);
        player.setRolledDice(new int[]{1, 2, 3, 4, 5, 6, 6, 6, 6, 6});
        Roller roller = new Roller();
        game.roll(roller, 5, player, false);
        java.util.Arrays.fill(roller.held, true);
        game.roll(roller, 5, player, false);
        assertEquals(1, roller.allSelected);
        assertEquals(5, game.getRolledDiceIndex());
        assertEquals(1, player.getState().getMove());
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, player.getState().getCurrentTurn());
    }
}
