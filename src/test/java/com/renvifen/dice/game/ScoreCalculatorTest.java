package com.renvifen.dice.game;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreCalculatorTest {
    @Test
    public void scoresTheRowsByTheDiceRules() {
        // a pair and a triple is a full house; five alike is not
        assertEquals(25, ScoreCalculator.calculate(ScoreTypes.FULL_HOUSE, new int[]{3, 5, 3, 5, 3}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.FULL_HOUSE, new int[]{4, 4, 4, 4, 4}, false));

        // five in a row in any order is a large straight; a gap spoils it
        assertEquals(40, ScoreCalculator.calculate(ScoreTypes.LARGE_STRAIGHT, new int[]{6, 2, 5, 3, 4}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.LARGE_STRAIGHT, new int[]{1, 2, 3, 5, 6}, false));

        // four in a row is a small straight, wherever the fifth die lies; a run broken after three is not
        assertEquals(30, ScoreCalculator.calculate(ScoreTypes.SMALL_STRAIGHT, new int[]{1, 3, 4, 5, 6}, false));
        assertEquals(30, ScoreCalculator.calculate(ScoreTypes.SMALL_STRAIGHT, new int[]{2, 3, 4, 5, 5}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.SMALL_STRAIGHT, new int[]{1, 2, 3, 5, 6}, false));

        // a repeated five of a kind adds 50 to whatever row takes it, once the first has been played
        assertEquals(50, ScoreCalculator.calculate(ScoreTypes.KIND5, new int[]{6, 6, 6, 6, 6}, true));
        assertEquals(30, ScoreCalculator.calculate(ScoreTypes.SIXES, new int[]{6, 6, 6, 6, 6}, false));
        assertEquals(80, ScoreCalculator.calculate(ScoreTypes.SIXES, new int[]{6, 6, 6, 6, 6}, true));
        assertEquals(80, ScoreCalculator.calculate(ScoreTypes.CHANCE, new int[]{6, 6, 6, 6, 6}, true));
    }

    @Test
    public void scoresTheCountingRowsAndKinds() {
        // the upper rows count only their own face
        assertEquals(3, ScoreCalculator.calculate(ScoreTypes.ONES, new int[]{1, 1, 1, 4, 5}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.TWOS, new int[]{1, 3, 4, 5, 6}, false));
        assertEquals(9, ScoreCalculator.calculate(ScoreTypes.THREES, new int[]{3, 3, 3, 2, 2}, false));
        assertEquals(16, ScoreCalculator.calculate(ScoreTypes.FOURS, new int[]{4, 4, 4, 4, 1}, false));
        assertEquals(5, ScoreCalculator.calculate(ScoreTypes.FIVES, new int[]{5, 1, 2, 3, 4}, false));

        // three and four of a kind score the sum of all five dice, or nothing
        assertEquals(20, ScoreCalculator.calculate(ScoreTypes.KIND3, new int[]{3, 3, 3, 5, 6}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.KIND3, new int[]{3, 3, 4, 5, 6}, false));
        assertEquals(21, ScoreCalculator.calculate(ScoreTypes.KIND4, new int[]{5, 5, 1, 5, 5}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.KIND4, new int[]{5, 5, 1, 5, 1}, false));
        // five alike also counts as three or four of a kind
        assertEquals(10, ScoreCalculator.calculate(ScoreTypes.KIND4, new int[]{2, 2, 2, 2, 2}, false));

        // five of a kind is a flat 50, and nothing when the dice differ
        assertEquals(50, ScoreCalculator.calculate(ScoreTypes.KIND5, new int[]{1, 1, 1, 1, 1}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.KIND5, new int[]{1, 1, 1, 1, 2}, false));

        // chance is the sum
        assertEquals(17, ScoreCalculator.calculate(ScoreTypes.CHANCE, new int[]{1, 2, 3, 5, 6}, false));

        // straights with a gap: 1-2-3-4 and 6 is small but not large; 1-2 and 4-5-6 is neither
        assertEquals(30, ScoreCalculator.calculate(ScoreTypes.SMALL_STRAIGHT, new int[]{6, 1, 3, 2, 4}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.LARGE_STRAIGHT, new int[]{6, 1, 3, 2, 4}, false));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.SMALL_STRAIGHT, new int[]{1, 2, 4, 5, 6}, false));
        assertEquals(40, ScoreCalculator.calculate(ScoreTypes.LARGE_STRAIGHT, new int[]{1, 2, 3, 4, 5}, false));

        // the +50 of a repeated five of a kind goes with any other row, even one the dice miss
        assertEquals(50, ScoreCalculator.calculate(ScoreTypes.ONES, new int[]{3, 3, 3, 3, 3}, true));
        assertEquals(65, ScoreCalculator.calculate(ScoreTypes.THREES, new int[]{3, 3, 3, 3, 3}, true));
        assertEquals(0, ScoreCalculator.calculate(ScoreTypes.ONES, new int[]{3, 3, 3, 3, 3}, false));
    }
}
