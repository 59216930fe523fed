/*
 * Scripts the second turn of a guided dice tutorial as five ordered steps, which getSteps hands
 * out. Each step's execute takes the fragment, the game board and a step listener. It sets up
 * messages, shading, animations and footer or scoreboard listeners, and calls
 * listener.onComplete(thisStep) once the player does the expected action. Step 1 loads a fixed
 * game, steps 2 to 4 walk through three rolls with required held-dice patterns, and step 5 scores
 * Fives and then plays the opponent's turn. Steps 2 to 4 lock the footer just before completing,
 * and the next step unlocks only what it needs.
 */
package com.renvifen.dice.tutorial;

import android.animation.Animator;
import android.view.animation.Animation;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.widgets.AnimationListener;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.enums.TutorialButton;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Holds each step as an anonymous TutorialStep field; the steps keep no fields of their own and
 * pass control onward only through the listener they are given.
 */
public class TutorialStepsTurn2 extends TutorialStepsTurn {
    /**
     * Prepares the board for turn two: presets the player's dice, loads a game against the default
     * master with that opponent's last roll filled in, shades the scoreboard, and then waits for
     * the bouncing Next button.
     */
    private TutorialStep step1 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn2.step1 started");
            // fixed dice for the player, and an opponent whose last roll was scored as a Small Straight
            gameBoard.getGame().getPlayer1().setRolledDice(new int[]{5, 5, 3, 1, 2, 4, 3, 5, 5, 1, 1});
            // The player1 object that received the preset dice is the same one handed to
            // withPlayer1, so the dice are set before loadGame sees that player. The opponent's
            // gameboard array holds a value only at index 5, and every other entry is -1. Its
            // LastRoll pairs the SMALL_STRAIGHT ordinal with 30 and 0 and the dice 2, 3, 4, 4, 5.
            gameBoard.loadGame(new DiceGameBuilder()
                            .withPlayer1(gameBoard.getGame().getPlayer1())
                            .withPlayer2(DicePlayerBuilder.getDefaultMaster()
                                    .withState(new DiceStateBuilder()
                                                    .withGameboard(new int[]{-1, -1, -1, -1, -1, 18, -1, -1, -1, -1, -1, -1, -1})
                                                    .build()
                                    )
                                    .withLastRoll(new LastRoll(
                                            DiceGame.ScoreTypes.SMALL_STRAIGHT.ordinal(),
                                            30,
                                            0,
                                            new int[]{2, 3, 4, 4, 5})))
                            .withUsedBonusRolls(true)
                            .withId("tutorial")
                            .build()
            );
            // disable the roll bonus roll button - it shouldn't be needed in the tutorial
            gameBoard.getGame().setUsedBonusRoll(true);
            // shade the scoreboard
            shadeScoreBoard(gameBoard, gameBoard.findViewById(R.id.tutorial_container), FooterButton.TUTORIAL);
            // show an introductory message and a bouncing next button
            if (gameBoard.getScoreBoard().isScrollable()) {
                // Used only when the scoreboard can scroll: the intro text is shown when the shade
                // animation ends instead of straight away.
                final Animator.AnimatorListener animatorListener = new EmptyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnIntroTextKey), true);
                    }
                };
                // Any message still on screen is hidden first, so no text shows while the shade
                // animation runs.
                gameBoard.hideTutorialMessage();
                gameBoard.getGameboardOverlay().shadeView(true, false, animatorListener);

            } else {
                // With a non-scrolling scoreboard the text appears at once, and the shade call
                // gets no end listener.
                gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnIntroTextKey), true);
                gameBoard.getGameboardOverlay().shadeView(true, false);
            }
            // The Next button is set up after either branch, and its tap is the only path in this
            // step to onComplete.
            gameBoard.getFooter().showTutorialButton(TutorialButton.NEXT);
            gameBoard.getFooter().startTutorialButtonBounce();
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onTutorial() {
                    Timber.d("onTutorialNext called");
                    gameBoard.getFooter().hideTutorialButton();
                    gameBoard.getFooter().stopTutorialButtonBounce();
                    // The button is hidden and its bounce stopped before completing, so neither
                    // carries into step 2.
                    listener.onComplete(thisStep);
                }
            });
        }
    };

    /**
     * Waits for a roll; no held-dice pattern is checked here, and any roll completes the step.
     */
    private TutorialStep step2 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn2.step2 started");
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnRollTextKey));
            // Restores the roll prompt, clears the arrows and reshades; it is handed to
            // setScoreBoardHintRollMessage and removed from the board's queue again on roll.
            final Runnable revertToPreviousStateRunnable = new Runnable() {
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnRollTextKey));
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().shadeView(true, false);
                }
            };
            setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);
            // set listener to expect a roll
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    // make sure everything is stopped
                    gameBoard.getGameboardOverlay().shadeView(true, false);
                    // Removing this runnable from the board's message queue keeps a pending revert
                    // from redrawing the prompt and arrows after the roll has started.
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.onRoll();
                    // complete the step after a short delay
                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 100 ms after the roll. The footer is locked before completion,
                            // so it stays closed until the next step unlocks the controls it
                            // wants.
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    }, 100);
                }
            });
        }
    };

    /**
     * First hold step: DIE_1 and DIE_2 wiggle, and the first unlock flag is set true only while
     * the kept-dice array exactly matches the target below. Any other pattern relocks the footer
     * and shows the hold hint again.
     */
    private TutorialStep step3 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn2.step3 started");
            // The same list drives starting the wiggle, stopping it per toggle and stopping it at
            // the end, so all three act on the same dice.
            final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2);
            startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnSuggestSpotTextKey));
            // message for scoreboard arrows
            final Runnable revertToPreviousStateRunnable = new Runnable() {
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnSuggestSpotTextKey));
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().shadeView(true, false);
                }
            };
            // Starts with the first flag false; the toggle handler sets it true only on a match.
            gameBoard.getFooter().unlock(false, false, true);
            setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                // On every toggle, the active player's getRollDice array is compared by length and
                // order with false, false, true, true, true. Example: if it becomes
                // {false,false,true,true,true}, the footer is unlocked with a true first flag and
                // the roll hint shows. If a later toggle leaves {false,false,true,true,false}, the
                // footer is locked and reopened with false.
                @Override
                public void onDieToggled(int pos, boolean isToggled) {
                    // check held/kept dice
                    boolean[] isDiceKept = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    // stop animation if appropriate
                    stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, pos, isToggled);
                    // if the right dice are held, allow rolling - otherwise, prompt user again
                    if (Arrays.equals(isDiceKept, new boolean[]{false, false, true, true, true})) {
                        // allow proceed to next step
                        gameBoard.getFooter().unlock(true, false, true);
                        setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);
                    } else {
                        // Locking and then unlocking with false clears a first flag that an
                        // earlier matching toggle had set true; the other two flags return to
                        // their starting values.
                        gameBoard.getFooter().lock();
                        gameBoard.getFooter().unlock(false, false, true);
                        setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
                    }
                }

                // Mirrors step 2's roll handling, except that the delayed runnable also calls
                // stopDieWiggleAnimation for both listed dice before locking.
                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    // make sure everything is stopped
                    gameBoard.getGameboardOverlay().shadeView(true, false);
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.onRoll();
                    // complete the step after a short delay
                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    }, 100);
                }
            });
        }
    };


    /**
     * Second hold step, with DIE_1, DIE_2 and DIE_5 wiggling. The target is false, false, true,
     * true, false, so unlike step 3 the fifth entry must also be false. It shows no message on
     * entry; its revert runnable puts back the suggest-spot text.
     */
    private TutorialStep step4 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn2.step4 started");
            final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2, FooterButton.DIE_5);
            startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
            // message for scoreboard arrows
            final Runnable revertToPreviousStateRunnable = new Runnable() {
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnSuggestSpotTextKey));
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().shadeView(true, false);
                }
            };
            gameBoard.getFooter().unlock(false, false, true);
            setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                // Same toggle logic as step 3 with the new target array, so a fifth entry of true
                // now fails the match and relocks the footer.
                @Override
                public void onDieToggled(int pos, boolean isToggled) {
                    // check held/kept dice
                    boolean[] isDiceKept = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    // stop animation if appropriate
                    stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, pos, isToggled);
                    // if the right dice are held, allow rolling - otherwise, prompt user again
                    if (Arrays.equals(isDiceKept, new boolean[]{false, false, true, true, false})) {
                        // allow proceed to next step
                        gameBoard.getFooter().unlock(true, false, true);
                        setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);
                    } else {
                        gameBoard.getFooter().lock();
                        gameBoard.getFooter().unlock(false, false, true);
                        setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
                    }
                }

                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    // make sure everything is stopped
                    gameBoard.getGameboardOverlay().shadeView(true, false);
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.onRoll();
                    // complete the step after a short delay
                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 200 ms after the roll rather than 100 ms; it then stops the
                            // wiggle on all three listed dice, locks the footer and completes.
                            stopDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    }, 200);
                }
            });
        }
    };

    /**
     * Final step: the player must score the FIVES row and then press play. After that the
     * opponent's score is set, the current player becomes the device player, and two dropdown
     * animations run in sequence before the step completes.
     */
    private TutorialStep step5 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn2.step6 started");
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnHoldTextKey));
            // restores the hint after a wrong score choice
            final Runnable revertToPreviousStateRunnable = new Runnable() {
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_secondTurnHoldTextKey));
                    // The revert scrolls back to the FIVES row with the same argument, 17, used on
                    // entry, along with restoring the hold text.
                    gameBoard.getScoreBoard().scrollTo(DiceGame.ScoreTypes.FIVES, 17);
                }
            };
            gameBoard.getScoreBoard().scrollTo(DiceGame.ScoreTypes.FIVES, 17);
            // The wiggle runs on the FIVES row's USER_SCORE view, and the same view is looked up
            // again when stopping it.
            final Animator wiggleUserScore = generateWiggleAnimator(gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.FIVES, RowElement.USER_SCORE));
            wiggleUserScore.start();
            // This listener stands in for the board as scoreboard listener until the play sequence
            // ends, so every score tap goes through this check first.
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes score) {
                    Timber.d("onScoreClicked called");
                    if (score == DiceGame.ScoreTypes.FIVES) {
                        // Only a FIVES tap is forwarded to gameBoard.onScoreClicked. Then the
                        // wiggle stops, scoreboard touch is disabled, and the footer is unlocked
                        // with no arguments.
                        gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                        gameBoard.onScoreClicked(score);
                        stopWiggleAnimator(wiggleUserScore, gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.FIVES, RowElement.USER_SCORE));
                        // disable interaction with scoreboard
                        disableTouchScoreBoard(gameBoard);
                        gameBoard.getFooter().unlock();
                    } else {
                        // Removing before posting leaves only one revert pending. For example,
                        // with wrong taps 1.5 s apart, each one restarts the 2000 ms timer, and
                        // the hold text returns 2 s after the last tap.
                        gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                        gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_hintChooseSlot), false, true);
                        gameBoard.postDelayed(revertToPreviousStateRunnable, 2000);
                    }
                }
            });
            // The footer arrives locked from step 4 and is opened here only after FIVES has been
            // scored.
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    Timber.d("onPlay() called");
                    gameBoard.onPlay();
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.hideTutorialMessage();
                    // The footer stays locked from here on; this step never unlocks it again.
                    gameBoard.getFooter().lock();
                    // set up the opponent's turn
                    setScoreForOpponent(gameBoard);
                    gameBoard.getGame().setCurrentPlayerId(gameBoard.getGame().getDevicePlayer().getUserId());
                    // trigger the scoreboard/turnsleft dropdowns so that they don't overlap on top of each
                    // other. Keep the gameboardOverlay showing (shaded) until the last animation completes
                    gameBoard.showTutorialMasterPlayingDropDown(DicePlayerBuilder.DEFAULT_MASTER_NAME, DicePlayerBuilder.DEFAULT_MASTER_AVATAR_RES_ID, new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Nested so that the turns-left dropdown starts only after the master
                            // dropdown has finished.
                            gameBoard.showTurnsLeftDropDown(gameBoard.getGame(), new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // now re-enable touch on the scoreboard
                                    gameBoard.getScoreBoard().setScoreBoardListener(gameBoard);
                                    // The board is restored as scoreboard listener, the shade
                                    // hidden and the step completed only after both animations
                                    // have ended.
                                    gameBoard.getGameboardOverlay().hideShade();
                                    listener.onComplete(thisStep);
                                }
                            });
                        }
                    });
                }
            });
        }
    };


    /**
     * Returns a fixed-size list backed by a new array on each call, in the order step1 to step5;
     * the step objects in it are the same instances every time.
     */
    public List<TutorialStep> getSteps() {
        return Arrays.asList(step1, step2, step3, step4, step5);
    }

}
