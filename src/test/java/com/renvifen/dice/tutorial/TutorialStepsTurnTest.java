package com.renvifen.dice.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.os.Looper;
import android.view.View;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes;
import com.renvifen.dice.game.ScoreCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.EnumSet;
import java.util.Set;

/** The wiggle hint repeats until it is stopped; the opponent's random rolls of turn 6 fill its open rows. */
@RunWith(RobolectricTestRunner.class)
public class TutorialStepsTurnTest {

    @Test
    public void wiggleRepeatsUntilStoppedAndStartsAgain() {
        // frames as the clock moves on (a repeating animation never lets a self-advancing clock settle)
        ShadowChoreographer.setPaused(true);
        View view = new View(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Animator wiggle = TutorialStepsTurn.generateWiggleAnimator(view);
        wiggle.start();
        advance(3000); // a cycle lasts 990 ms
        assertTrue(wiggle.isStarted());

        TutorialStepsTurn.stopWiggleAnimator(wiggle, view);
        advance(3000);
        assertFalse(wiggle.isStarted());
        assertEquals(0f, view.getRotation(), 0f);

        // the footer starts a stopped die wiggle again: it repeats again
        wiggle.start();
        advance(3000);
        assertTrue(wiggle.isStarted());
        wiggle.end();
        wiggle.cancel();
    }

    @Test
    public void turnSixRandomRollsFillEachOpenRowOnce() {
        // the opponent's board as turn 5 leaves it: Sixes, both straights, five and full house filled
        DiceGame game = new DiceGameBuilder()
                .withPlayer1(DicePlayerBuilder.getDefaultPlayer1()
                        .withState(new DiceStateBuilder().withGameboard(new int[]{-1, -1, -1, -1, -1, 24, -1, -1, -1, -1, 40, 50, -1}).build()))
                .withPlayer2(DicePlayerBuilder.getDefaultMaster()
                        .withState(new DiceStateBuilder().withGameboard(new int[]{-1, -1, -1, -1, -1, 18, -1, -1, 25, 30, 40, 50, -1}).build()))
                .withId("tutorial").build();
        Set<ScoreTypes> filled = EnumSet.noneOf(ScoreTypes.class);
        // turn counts 5 to 9 each give the opponent one random roll
        for (int turn = 5; turn <= 9; turn++) {
            TutorialStepsTurn.generateRandomLastRoll(game);
            ScoreTypes row = game.getPlayer2().getLastRoll().getScoreType();
            int[] dice = game.getPlayer2().getLastRoll().getDice();
            assertEquals(ScoreCalculator.calculate(row, dice, true), game.getPlayer2().getLastRoll().getPoints());
            assertTrue(row + " filled twice", filled.add(row));
            game.getPlayer2().getState().addScore(row, game.getPlayer2().getLastRoll().getPoints());
        }
        assertEquals(EnumSet.of(ScoreTypes.TWOS, ScoreTypes.THREES, ScoreTypes.FOURS, ScoreTypes.FIVES, ScoreTypes.CHANCE), filled);
    }

    @Test
    public void penultimateRollGivesTheOpponentWhatItNeedsWithRealDice() {
        // 27 ahead: 8 more make 35 (two filler dice of 2 in all); a die of 0 ended the tutorial
        DiceGame game = new DiceGameBuilder()
                .withPlayer1(DicePlayerBuilder.getDefaultPlayer1()
                        .withState(new DiceStateBuilder().withGameboard(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}).build()))
                .withPlayer2(DicePlayerBuilder.getDefaultMaster()
                        .withState(new DiceStateBuilder().withGameboard(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 27}).build()))
                .withId("tutorial").build();
        assertEquals(27, game.getPlayer2().getScore() - game.getPlayer1().getScore());
        TutorialStepsTurn.generatePenultimateLastRoll(game);
        int sum = 0;
        for (int die : game.getPlayer2().getLastRoll().getDice()) {
            assertTrue("die " + die, die >= 1 && die <= 6);
            sum += die;
        }
        assertEquals(8, sum);
        assertEquals(8, game.getPlayer2().getLastRoll().getPoints());
    }

    private static void advance(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
