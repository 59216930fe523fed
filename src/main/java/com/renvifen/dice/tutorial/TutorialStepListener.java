/*
 * Receives a step's result: it finished, it should run again, or the whole tutorial should end.
 */
package com.renvifen.dice.tutorial;

public interface TutorialStepListener {

    void onComplete(TutorialStep step);

    void onReload(TutorialStep step);

    void onSkip(TutorialStep step);
}
