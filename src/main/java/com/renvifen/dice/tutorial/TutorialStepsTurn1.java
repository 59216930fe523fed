/*
 * Scripts the first turn of a guided dice tutorial as six steps. Each step sets up the board,
 * shows a message, installs its own footer or scoreboard listener and calls
 * listener.onComplete(thisStep) once the user does the expected action. getSteps returns the steps
 * in order, and each step relies on the board state the previous one left: step1 loads a scripted
 * game, step2 rolls, step3 scores the sixes row, step4 plays the turn, step5 runs the opponent's
 * turn and step6 closes the drop-down. Shared state lives on the GameBoard passed to each execute
 * call. The footer is locked in step2 and unlocked in step4, and the scoreboard listener replaced
 * in steps 2 and 3 is handed back to the board in step4.
 */
package com.renvifen.dice.tutorial;

import android.animation.Animator;
import android.view.animation.Animation;

import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.widgets.AnimationListener;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.DieRoll;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.enums.TutorialButton;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class TutorialStepsTurn1 extends TutorialStepsTurn
{
    /**
     * Loads a fixed tutorial game, shades the scoreboard and waits for the NEXT button before
     * finishing.
     */
    private TutorialStep step1 = new TutorialStep()
    {
        @Override public void execute(final TutorialFragment fragment,
                                      final GameBoard gameBoard,
                                      final TutorialStepListener listener)
        {
            Timber.d("turn1.step1 started");

            // Asks Android to rebuild the activity's options menu for the tutorial state.
            fragment.getActivity().invalidateOptionsMenu();

            // Builds three scripted rolls, each with the dice 6, 6, 6, 6, 1.
            List<List<DieRoll>> rolls = new ArrayList<List<DieRoll>>(3);
            // The six and the one are created with different second arguments, and that flag is
            // carried by every copy of each die.
            DieRoll die6 = new DieRoll(6, true);
            DieRoll die1 = new DieRoll(1, false);
            List<DieRoll> dieList = new ArrayList<>();
            for (int i = 0; i < 4; i++)
            {
                // The same die6 object is added four times, so the list holds four references to
                // one DieRoll.
                dieList.add(die6);
            }
            dieList.add(die1);
            for (int i = 0; i < 3; i++)
            {
                // All three roll entries point at the same dieList, so a change to one roll would
                // show up in every roll.
                rolls.add(dieList);
            }

            {
                // Both players start with a 13-slot board of -1 values. Player one gets turn count
                // 0 and the scripted rolls. The master opponent gets a last roll in SIXES worth
                // 18, which matches the three sixes in 6, 3, 6, 2, 6 (3 × 6 = 18). The game is
                // marked with used bonus rolls and the id "tutorial".
                DiceGame content =
                        new DiceGameBuilder()
                                .withPlayer1(DicePlayerBuilder.getDefaultPlayer1()
                                                     .withState(new DiceStateBuilder()
                                                                        .withGameboard(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1,
                                                                                                 -1,
                                                                                                 -1,
                                                                                                 -1, -1})
                                                                        .withTurnCount(0)
                                                                        .withRolls(rolls)
                                                                        .build())
                                                     .withDice(new int[] { 6, 6, 6, 6, 1, 1, 1, 1, 1, 1, 1 }))

                                .withPlayer2(DicePlayerBuilder.getDefaultMaster()
                                                     .withState(new DiceStateBuilder()
                                                                        .withGameboard(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1,
                                                                                                 -1,
                                                                                                 -1,
                                                                                                 -1, -1})
                                                                        .build())
                                                     .withLastRoll(
                                                             new LastRoll(DiceGame.ScoreTypes.SIXES
                                                                                  .ordinal(), 18, 0, new int[] { 6, 3, 6, 2, 6 }))).withUsedBonusRolls(true).withId("tutorial").build();

                // Must run before the shading and messages below, so they apply to the freshly
                // loaded board.
                gameBoard.loadGame(content);
            }


            shadeScoreBoard(gameBoard, gameBoard.findViewById(R.id.tutorial_container),
                                        FooterButton.TUTORIAL);

            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_firstTurnIntroTextKey), true, false);
            gameBoard.getFooter().showTutorialButton(TutorialButton.NEXT);
            gameBoard.getFooter().startTutorialButtonBounce();
            // Keeps scoreboard taps off during the introduction, so only the NEXT button moves the
            // tutorial on.
            disableTouchScoreBoard(gameBoard);
            // Replaces the footer listener, and only onTutorial is overridden, so NEXT is the one
            // footer action this step reacts to.
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener()
            {
                @Override
                public void onTutorial()
                {
                    Timber.d("onTutorialNext called");
                    gameBoard.getFooter().stopTutorialButtonBounce();
                    listener.onComplete(thisStep);
                }
            });
        }
    };

    /**
     * Asks the user to roll. Taps on the scoreboard show a hint for 2 seconds instead of scoring
     * anything.
     */
    private TutorialStep step2 = new TutorialStep()
    {
        @Override
        public void execute(final TutorialFragment fragment,
                            final GameBoard gameBoard,
                            final TutorialStepListener listener)
        {
            Timber.d("turn1.step2 started");

            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_firstTurnRollTextKey));
            gameBoard.getFooter().showTutorialButton(TutorialButton.ROLL);
            gameBoard.getFooter().startTutorialButtonBounce();

            // if the user clicks on a scoreboard entry we will tell them how to fix it
            final Runnable revertToPreviousStateRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Restores the roll prompt and removes the hint arrows once the 2-second hint
                    // period ends.
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_firstTurnRollTextKey));
                    gameBoard.getGameboardOverlay().clearAllArrows();
                }
            };
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener()
            {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes type)
                {
                    // Cancels any pending revert first, so repeated taps restart the 2000 ms timer
                    // instead of stacking reverts. For example, taps at 0 ms and 1500 ms give one
                    // revert at 3500 ms.
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_hintRoll));
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    // Points arrows at the footer's tutorial button, which is showing ROLL in this
                    // step.
                    gameBoard.getGameboardOverlay().pointPairArrowsAt(FooterButton.TUTORIAL, true);
                    gameBoard.postDelayed(revertToPreviousStateRunnable, 2000);
                }
            });

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener()
            {
                @Override
                public void onTutorial()
                {
                    Timber.d("onTutorialRoll called");
                    gameBoard.getFooter().stopTutorialButtonBounce();
                    gameBoard.getFooter().hideTutorialButton();
                    gameBoard.getGameboardOverlay().clearAllArrows();

                    // Cancels a pending revert so it cannot bring the roll prompt back after the
                    // roll has happened.
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    // Rolls on the game loaded in step1.
                    gameBoard.onRoll();

                    // The footer lock and completion run 100 ms after onRoll returns. The footer
                    // stays locked until step4 unlocks it.
                    gameBoard.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        gameBoard.getFooter().lock();
                        listener.onComplete(thisStep);
                        }
                    }, 100);
                }
            });
        }
    };

    /**
     * Highlights the sixes row and makes the user score it. Any other row only shows a temporary
     * hint.
     */
    private TutorialStep step3 = new TutorialStep()
    {
        @Override
        public void execute(TutorialFragment fragment,
                            final GameBoard gameBoard,
                            final TutorialStepListener listener)
        {
            Timber.d("turn1.step3 started");
            // Shades the whole sixes row. step5 repeats these same arguments after reloading the
            // board.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.SIXES, RowElement.WHOLE_ROW, true, 17);
            // The wiggle keeps running until the correct row is tapped, where stopWiggleAnimator
            // ends it on the same view.
            final Animator wiggleUserScore = generateWiggleAnimator(gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.SIXES, RowElement.USER_SCORE));
            wiggleUserScore.start();
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_firstTurnSuggestSpotTextKey));

            // restores the suggestion message after the hint for a wrong slot
            final Runnable revertToPreviousStateRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_firstTurnSuggestSpotTextKey));

                }
            };

            // Scrolling is turned off while the user chooses a slot, so the shaded sixes row stays
            // in place.
            disableTouchScrollScoreBoard(gameBoard);
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener()
            {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes type)
                {
                    Timber.d("onScoreClicked called");
                    // Only SIXES is accepted. The scripted dice hold four sixes, matching the row
                    // that is shaded and wiggling.
                    if (type == DiceGame.ScoreTypes.SIXES)
                    {
                        gameBoard.onScoreClicked(type);
                        stopWiggleAnimator(wiggleUserScore, gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.SIXES, RowElement.USER_SCORE));
                        // Scrolling comes back on, but taps are then disabled again, so the
                        // scoreboard cannot be scored twice in later steps.
                        enableTouchScrollScoreBoard(gameBoard);
                        // Drops any pending revert so it cannot overwrite the next step's message.
                        gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                        disableTouchScoreBoard(gameBoard);
                        listener.onComplete(thisStep);
                    }
                    else
                    {
                        // A wrong row restarts the 2000 ms hint timer, as in step2. This revert
                        // restores only the message, because no arrows are drawn here.
                        gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                        gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_hintChooseSlot), false, true);
                        gameBoard.postDelayed(revertToPreviousStateRunnable, 2000);
                    }
                }
            });
        }
    };

    /**
     * Unlocks the footer locked in step2 and waits for the player to play the scored turn.
     */
    private TutorialStep step4 = new TutorialStep()
    {
        @Override
        public void execute(TutorialFragment fragment,
                            final GameBoard gameBoard,
                            final TutorialStepListener listener)
        {
            Timber.d("turn1.step4 started");
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_firstTurnPlayTextKey));
            gameBoard.getFooter().unlock();

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener()
            {
                @Override
                public void onPlay()
                {
                    Timber.d("onPlay called");
                    gameBoard.onPlay();
                    // Hands scoreboard events back to the game board itself, replacing the
                    // tutorial listener installed in step3.
                    gameBoard.getScoreBoard().setScoreBoardListener(gameBoard);
                    listener.onComplete(thisStep);
                }
            });

        }
    };

    /**
     * Shows the opponent's turn. NEXT clears the screen, updates the opponent and plays the
     * master's drop-down animation. The step completes only when that animation ends.
     */
    private TutorialStep step5 = new TutorialStep()
    {
        @Override
        public void execute(TutorialFragment fragment,
                            final GameBoard gameBoard,
                            final TutorialStepListener listener)
        {
            Timber.d("turn1.step5 started");
            gameBoard.getFooter().showTutorialButton(TutorialButton.NEXT);
            gameBoard.getFooter().startTutorialButtonBounce();
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_firstTurnOpponentTurnTextKey));

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener()
            {
                @Override
                public void onTutorial()
                {
                    Timber.d("onTutorialNext called");
                    gameBoard.hideTutorialMessage();
                    gameBoard.getGameboardOverlay().hideShade();
                    // Hides every footer button while the drop-down animation plays, so nothing
                    // can be tapped mid-animation.
                    gameBoard.getFooter().hideAllButtons();

                    // The opponent's score and the current player id are both changed before the
                    // drop-down starts.
                    setScoreForOpponent(gameBoard);
                    gameBoard.getGame().setCurrentPlayerId(gameBoard.getGame().getDevicePlayer().getUserId());
                    gameBoard.showTutorialMasterPlayingDropDown(DicePlayerBuilder.DEFAULT_MASTER_NAME,
                                                                DicePlayerBuilder.DEFAULT_MASTER_AVATAR_RES_ID,
                                                                new AnimationListener()
                                                                {
                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation)
                                                                    {
                                                                        // Runs after the animation ends, so the message,
                                                                        // reload and shading appear over the finished
                                                                        // drop-down.
                                                                        gameBoard.showTutorialMessageWithOpponentTray(Res.getString(R.string.tutorial_firstTurnEndTextKey));
                                                                        // Passes the board's own game back into loadGame, so
                                                                        // the views are redrawn from the state changed just
                                                                        // above.
                                                                        gameBoard.loadGame(gameBoard.getGame());
                                                                        // Shades relative to the drop-down view instead of
                                                                        // the tutorial container used in step1.
                                                                        shadeScoreBoard(gameBoard, gameBoard.getDropDownView(), FooterButton.TUTORIAL);
                                                                        gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.SIXES, RowElement.WHOLE_ROW, true, 17);
                                                                        // The bounce started for NEXT in this step is
                                                                        // stopped here, at the end of the animation instead
                                                                        // of on the tap.
                                                                        gameBoard.getFooter().stopTutorialButtonBounce();
                                                                        listener.onComplete(thisStep);
                                                                    }
                                                                });
                }
            });
        }
    };

    /**
     * Waits for one more NEXT tap, then removes the shade and closes the master's drop-down.
     */
    private TutorialStep step6 = new TutorialStep()
    {
        @Override
        public void execute(TutorialFragment fragment,
                            final GameBoard gameBoard,
                            final TutorialStepListener listener)
        {
            Timber.d("turn1.step6 started");
            gameBoard.getFooter().showTutorialButton(TutorialButton.NEXT);
            gameBoard.getFooter().startTutorialButtonBounce();

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener()
            {

                @Override
                public void onTutorial()
                {
                    Timber.d("onTutorialNext called");
                    gameBoard.getGameboardOverlay().hideShade();
                    // Passes no callback, so nothing waits for the drop-down to finish closing
                    // before the step completes.
                    gameBoard.hideDropDown(null);
                    gameBoard.getFooter().stopTutorialButtonBounce();
                    listener.onComplete(thisStep);
                }
            });
        }
    };


    /**
     * Returns the steps in the order they run. Arrays.asList gives a fixed-size list backed by a
     * new array on each call, so adding or removing steps throws UnsupportedOperationException,
     * and each call shares the same step objects.
     */
    @Override
    public List<TutorialStep> getSteps()
    {
        return Arrays.asList(step1, step2, step3, step4, step5, step6);
    }
}
