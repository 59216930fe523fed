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
}
