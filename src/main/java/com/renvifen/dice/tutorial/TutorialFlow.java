/*
 * Runs a tutorial as an ordered list of steps on one game board. start turns off the board header
 * and executes the first step, and each step reports back through the TutorialStepListener
 * methods: onComplete moves to the step after the one reported or finishes after the last,
 * onReload runs a step again, and onSkip ends everything at once. Each step's time is logged to
 * analytics, measured from the shared stepStarted field. As the board's callbacks it also applies
 * a played score category to the game and passes the turn.
 */
package com.renvifen.dice.tutorial;

import com.renvifen.core.Application;
import com.renvifen.core.game.controller.DialogType;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TutorialFlow implements GameBoard.Callbacks, TutorialStepListener {

    public static String TAG = TutorialFlow.class.getCanonicalName();

    private List<TutorialStep> steps = new ArrayList<>();
    private int currentStepIndex;
    private TutorialFragment fragment;
    private GameBoard gameBoard;
    private Date stepStarted;

    /**
     * Joins the lists in argument order and keeps duplicates, but onComplete uses indexOf, so a
     * step that appears twice always resolves to its first position.
     */
    @SafeVarargs
    public TutorialFlow(List<? extends TutorialStep>... steps) {
        for(List<? extends TutorialStep> step : steps){
            this.steps.addAll(step);
        }
    }

    /**
     * Must run before any step reports back, since the fragment and board kept here are passed to
     * every later step. An empty step list throws IndexOutOfBoundsException at get(0).
     */
    public void start(TutorialFragment tutorialFragment, GameBoard gameBoard) {
        this.gameBoard = gameBoard;
        this.fragment = tutorialFragment;

        // null out the header listener so they can't do anything for now
        gameBoard.getHeader().setListener(null);

        stepStarted = new Date();
        currentStepIndex = 0;
        steps.get(currentStepIndex).execute(fragment, gameBoard, this);
    }

    @Override
    public void onComplete(TutorialStep step) {

        // The index comes from the reported step, not from the stored one, so a step completing
        // out of turn moves the flow to just after it. A step not in the list gives -1: step -1 is
        // logged and then step 0 runs again.
        currentStepIndex = steps.indexOf(step);

        // we need to close out and do any processing for the current step
        if((currentStepIndex + 1) < steps.size()) {
            logStepComplete(currentStepIndex, stepStarted, false);

            // we are starting a new step
            stepStarted = new Date();
            // if we have another step in the list
            ++currentStepIndex;
            steps.get(currentStepIndex).execute(fragment, gameBoard, this);
        } else {
            // Last step: logged with complete set to true before the finish hook runs.
            logStepComplete(currentStepIndex, stepStarted, true);
            tutorialFinished();
        }
    }

    @Override
    public void onReload(TutorialStep step) {
        // Logs the time for the current step but leaves stepStarted alone, so each repeated reload
        // reports the time since the step first began.
        logStepComplete(currentStepIndex, stepStarted, false);

        step.execute(fragment, gameBoard, this);
    }

    @Override
    public void onSkip(TutorialStep step) {
        skip();
    }

    public void skip() {
        logSkip();
        tutorialFinished();
    }

    /**
     * Empty here; a subclass can override it to act when the flow ends, whether by completion or
     * by skip.
     */
    protected void tutorialFinished(){

    }

    @Override
    public void onPlay(DiceGame game, DiceGame.ScoreTypes scoreType) {
        // Scores the current turn for the chosen category, passing whether the active player has
        // already played five of a kind, records that through game.play, then hands the turn to
        // the opponent.
        final DiceState state = game.play(scoreType, ScoreCalculator.calculate(scoreType, game.getCurrentTurn(), game.hasPlayedFiveOfKind(game.getActivePlayer())));
        game.setCurrentPlayerId(game.getOpponentId());
        play(game, state);
    }

    /**
     * Only raises the state's version by one and clears its needs-to-play flag.
     */
    public void play(DiceGame game, DiceState state){
        state.setStateVersion(state.getStateVersion() + 1);
        state.setNeedsToPlay(false);
    }

    public static void logStepComplete(int index, Date stepStarted, boolean isLastStep) {
        // Whole seconds, cut down by integer division; for example 2,900 ms gives 2.
        final long stepTime = (new Date().getTime() - stepStarted.getTime())/1000;

        final StandardEvents.FteFlow eventInfo = new StandardEvents.FteFlow();
        eventInfo.step = index;
        eventInfo.complete = isLastStep;
        eventInfo.duration = (int) stepTime;
        eventInfo.skipped = false;

        Application.getAnalytics().log(eventInfo);
    }

    /**
     * A skip event sets no step index or duration, only complete and skipped, both true.
     */
    public static void logSkip() {
        final StandardEvents.FteFlow eventInfo = new StandardEvents.FteFlow();
        eventInfo.complete = true;
        eventInfo.skipped = true;
        Application.getAnalytics().log(eventInfo);
    }

    @Override
    public void showDialog(DialogType type) {
    }

    @Override
    public void onIncentivized() {

    }

    @Override
    public void onDoOver() {

    }

    /**
     * Before start this is step 0; after the last step completes, the index stays on that last
     * step.
     */
    public TutorialStep getCurrentStep() {
        return steps.get(currentStepIndex);
    }
}
