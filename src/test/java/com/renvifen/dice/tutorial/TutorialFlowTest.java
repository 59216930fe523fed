/*
 * Tests TutorialFlow with stub steps that record their names in a shared list and either report
 * completion at once or wait, as a step driven by the player would. The flow made by flow() counts
 * calls to tutorialFinished, so each test can check the run order, a reload that repeats a step,
 * and a skip that ends the flow without running the rest.
 */
package com.renvifen.dice.tutorial;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;

import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The flow runs its steps in the order of the lists it was given, reloads a step in place, and skips to the end. */
@RunWith(RobolectricTestRunner.class)
public class TutorialFlowTest {

    /**
     * Shared by every Step of a test: each execute appends its name, so repeats and order both
     * show here.
     */
    private final List<String> ran = new ArrayList<>();
    /**
     * Counts calls to the overridden tutorialFinished.
     */
    private int finished;

    private class Step extends TutorialStep {
        final String name;
        /**
         * When true, execute calls onComplete at once, so the flow moves on within the same call;
         * when false the flow stays on this step until the test reports completion.
         */
        final boolean completes;

        Step(String name, boolean completes) {
            this.name = name;
            this.completes = completes;
        }

        @Override
        public void execute(TutorialFragment tutorialFragment, GameBoard gameBoard, TutorialStepListener listener) {
            ran.add(name);
            if (completes) {
                listener.onComplete(this);
            }
        }
    }

    /**
     * Overrides tutorialFinished to count calls in finished.
     */
    private TutorialFlow flow(List<? extends TutorialStep>... lists) {
        return new TutorialFlow(lists) {
            @Override
            protected void tutorialFinished() {
                finished++;
            }
        };
    }

    /**
     * The GameBoard is found by id inside the inflated game board layout, with a set-up Activity
     * as the inflater's context.
     */
    private static GameBoard board() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return (GameBoard) LayoutInflater.from(activity).inflate(R.layout.fragment_gameboard, null).findViewById(R.id.gameboardLayout);
    }

    @Test
    public void stepsRunInListOrderThenTheFlowFinishes() {
        Step intro = new Step("intro", false);
        TutorialFlow flow = flow(Arrays.asList(intro), Arrays.asList(new Step("turn1.roll", true), new Step("turn1.play", true)),
                Arrays.asList(new Step("turn2.roll", true)), Arrays.asList(new Step("finish", true)));
        flow.start(null, board());
        assertEquals(Arrays.asList("intro"), ran);
        // the intro waits for the player; once it reports completion the rest follow in order
        flow.onComplete(intro);
        assertEquals(Arrays.asList("intro", "turn1.roll", "turn1.play", "turn2.roll", "finish"), ran);
        assertEquals(1, finished);
    }

    @Test
    public void reloadRunsTheSameStepAgainAndSkipEndsTheFlow() {
        Step intro = new Step("intro", false);
        Step roll = new Step("roll", false);
        Step last = new Step("finish", false);
        // Every step here waits, so only the test's own calls move the flow: onReload runs roll
        // again, and onSkip ends the flow without running finish.
        TutorialFlow flow = flow(Arrays.asList(intro, roll, last));
        flow.start(null, board());
        flow.onComplete(intro);
        flow.onReload(roll);
        assertEquals(Arrays.asList("intro", "roll", "roll"), ran);
        assertEquals(0, finished);
        flow.onSkip(roll);
        assertEquals(1, finished);
        assertEquals(Arrays.asList("intro", "roll", "roll"), ran);
    }
}
