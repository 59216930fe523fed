/*
 * Base type for one tutorial step: execute shows the step and must later call the listener,
 * because the flow moves on only when a step reports. onInterrupt lets a step remove its views,
 * and skippable defaults to true.
 */
package com.renvifen.dice.tutorial;

import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.tutorial.TutorialFragment;

public abstract class TutorialStep {

    public static String TAG = TutorialStep.class.getCanonicalName();

    /**
     * Lets anonymous subclasses refer to the step from inside their own nested click listeners,
     * where "this" would mean the listener.
     */
    protected TutorialStep thisStep = this;

    public abstract void execute(TutorialFragment tutorialFragment, GameBoard gameBoard, TutorialStepListener listener);

    public void onInterrupt(TutorialFragment tutorialFragment, GameBoard gameBoard) {
    }


    public boolean skippable() {
        return true;
    }
}
