/*
 * Scripts the third tutorial turn as four steps that getSteps returns in order: a forced first
 * roll, two rounds of holding set dice and rerolling, then picking a score slot and ending the
 * turn. Each step installs footer or score board listeners that act only on the intended input,
 * then lock the footer and report through listener.onComplete(thisStep). All steps work on the
 * same GameBoard and its overlay. Each step posts a revert runnable to restore its prompt after a
 * hint and cancels it once the expected action happens. Step2 and step3 match the held-dice
 * pattern on the active player's state.
 */
package com.renvifen.dice.tutorial;

import android.animation.Animator;
import android.view.animation.Animation;

import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.widgets.AnimationListener;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class TutorialStepsTurn3 extends TutorialStepsTurn {

    /**
     * Seeds the device player's dice, loads a fixed game against the default master, and accepts
     * only the Roll button.
     */
    private TutorialStep step1 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn3.step1 started");
            // Touch scrolling of the score board stays off until step4 turns it back on, after
            // KIND3 or KIND4 has been chosen.
            disableTouchScrollScoreBoard(gameBoard);

            // Set on player1 before loadGame, so the rebuilt game passed through withPlayer1
            // carries this preset dice sequence.
            gameBoard.getGame().getPlayer1().setRolledDice(new int[]{5, 1, 2, 5, 3, 5, 4, 1, 5, 6, 1});

            // The opponent is given a fixed board state, fixed dice and a last roll recorded as
            // LARGE_STRAIGHT with dice 2 to 6, so every run of the tutorial shows the same
            // opponent position.
            gameBoard.loadGame(
                    new DiceGameBuilder()
                            .withPlayer1(gameBoard.getGame().getPlayer1())
                            .withPlayer2(
                                    DicePlayerBuilder.getDefaultMaster()
                                            .withState(new DiceStateBuilder().withGameboard(new int[]{-1, -1, -1, -1, -1, 18, -1, -1, -1, 30, -1, -1, -1}).build())
                                            .withDice(new int[]{2, 3, 4, 5, 6, 1, 1, 1, 1, 1, 1})
                                            .withLastRoll(new LastRoll(DiceGame.ScoreTypes.LARGE_STRAIGHT.ordinal(), 40, 0, new int[]{2, 3, 4, 5, 6}))
                            )
                            .withUsedBonusRolls(true)
                            .withId("tutorial").build());

            // Marked on the game the board now holds, in addition to the flag passed to the
            // builder.
            gameBoard.getGame().setUsedBonusRoll(true);

            // Shades the score board and leaves the ROLL footer button as the focus.
            shadeScoreBoard(gameBoard, gameBoard.findViewById(R.id.tutorial_container), FooterButton.ROLL);

            gameBoard.getGameboardOverlay().shadeView(false, true);
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_thirdTurnRollTextKey));

            // Handed to the hint helper, which can show a hint and later restore this step's
            // prompt, arrows and shade. onRoll removes it from the board's queue so it cannot fire
            // after the step has ended.
            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_thirdTurnRollTextKey));
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().shadeView(false, true);
                }
            };

            setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);

            // The footer is fully unlocked, but this listener only handles onRoll.
            gameBoard.getFooter().unlock();
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    gameBoard.getGameboardOverlay().shadeView(false, true);
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.hideTutorialMessage();

                    // The roll itself runs only after the overlay and message have been cleared.
                    gameBoard.onRoll();
                    // Completion waits 100 ms after the roll call. The footer is locked before
                    // onComplete so no further taps reach this step.
                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    }, 100);
                }
            });
        }
    };

    /**
     * Asks the user to hold DIE_1 and DIE_4 and then roll the remaining three dice.
     */
    private TutorialStep step2 = new TutorialStep() {

        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn3.step2 started");
            gameBoard.getGameboardOverlay().hideShade();

            final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_4);

            startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.hideTutorialMessage();
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().hideShade();
                }
            };

            // This restricted unlock stays in force until the held dice match the target. The
            // matching branch changes the first argument to true.
            gameBoard.getFooter().unlock(false, false, true);
            setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {

                @Override
                public void onDieToggled(int die, boolean isHeld) {

                    // Read after each toggle, so it reflects every die held so far, not only the
                    // die just tapped.
                    boolean[] rollDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();

                    stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, die, isHeld);

                    // The target has false only at the first and fourth positions, matching DIE_1
                    // and DIE_4 in animatedDice. For example, holding only die 1 gives {false,
                    // true, true, true, true}, which fails the test and shows the hold hint again.
                    if (Arrays.equals(rollDice, new boolean[]{false, true, true, false, true})) {
                        gameBoard.getFooter().unlock(true, false, true);
                        setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);
                    } else {
                        // Locking before the restricted unlock also withdraws the fuller unlock
                        // granted earlier, for when the user releases a die that had completed the
                        // pattern.
                        gameBoard.getFooter().lock();
                        gameBoard.getFooter().unlock(false, false, true);
                        setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
                    }
                }

                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    // Unlike step1, the roll runs before the pending revert is removed and the
                    // arrows are cleared.
                    gameBoard.onRoll();
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();

                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the wiggle on any die in animatedDice that is still animating,
                            // for example one already held before the step began.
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
     * The same hold-then-roll flow as step2, with DIE_2 added to the dice to hold.
     */
    private TutorialStep step3 = new TutorialStep() {

        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn3.step3 started");

            final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2, FooterButton.DIE_4);

            startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);

            // Leaves the shade alone, since step2 already hid it.
            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.hideTutorialMessage();
                    gameBoard.getGameboardOverlay().clearAllArrows();
                }
            };

            gameBoard.getFooter().unlock(false, false, true);
            setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {

                @Override
                public void onDieToggled(int die, boolean isHeld) {

                    boolean[] rollDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();

                    stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, die, isHeld);

                    // Only the third and fifth dice stay free to roll, so DIE_1, DIE_2 and DIE_4
                    // must all be held.
                    if (Arrays.equals(rollDice, new boolean[]{false, false, true, false, true})) {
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
                    gameBoard.onRoll();
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();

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
     * Makes the user score the roll in KIND3 or KIND4 and then press Play, which passes the turn
     * to the master.
     */
    private TutorialStep step4 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {

            Timber.d("turn3.step5 started");

            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_thirdTurnSuggestSpotTextKey));

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_thirdTurnSuggestSpotTextKey));
                }
            };

            // Brings the KIND4 row into view so both suggested cells can be seen while they
            // wiggle.
            gameBoard.getScoreBoard().scrollTo(DiceGame.ScoreTypes.KIND4, 17);

            // Both animators are built from the user score cells, and the same cells are passed
            // back later to stop them.
            final Animator wiggleKind3  = generateWiggleAnimator(gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.KIND3, RowElement.USER_SCORE));
            final Animator wiggleKind4 = generateWiggleAnimator(gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.KIND4, RowElement.USER_SCORE));

            wiggleKind4.start();
            wiggleKind3.start();

            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes scoreType) {
                    Timber.d("onScoreClicked called");
                    // Only the two suggested slots are accepted. Any other slot cancels a pending
                    // revert, shows the hint and posts a new revert for 2 s later, so repeated
                    // wrong taps never stack up restores.
                    if (scoreType == DiceGame.ScoreTypes.KIND4 || scoreType == DiceGame.ScoreTypes.KIND3) {
                        gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                        gameBoard.onScoreClicked(scoreType);
	                    stopWiggleAnimator(wiggleKind3, gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.KIND3, RowElement.USER_SCORE));
	                    stopWiggleAnimator(wiggleKind4, gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.KIND4, RowElement.USER_SCORE));
                        // Scrolling and the full footer return only now, so Play cannot be pressed
                        // before a valid slot has been picked, because the footer has stayed
                        // locked since step3 finished.
                        enableTouchScrollScoreBoard(gameBoard);
                        gameBoard.getFooter().unlock();
                    } else {
                        gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                        gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_hintChooseSlot), false, true);
                        gameBoard.postDelayed(revertToPreviousStateRunnable, 2000);
                    }
                }
            });

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {

                @Override
                public void onPlay() {
                    Timber.d("onPlay() called");

                    // The play runs before the tutorial UI is torn down and the score board is
                    // disabled again.
                    gameBoard.onPlay();

                    disableTouchScoreBoard(gameBoard);
                    gameBoard.hideTutorialMessage();
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getFooter().lock();

                    // The opponent's score is set before the turn is handed back and before the
                    // drop-downs appear.
                    setScoreForOpponent(gameBoard);

                    // Sets the current player back to the device player's id.
                    gameBoard.getGame().setCurrentPlayerId(gameBoard.getGame().getDevicePlayer().getUserId());

                    // The two drop-downs are chained: the turns-left drop-down starts only when
                    // the master drop-down ends, and the step completes only after both have
                    // finished.
                    gameBoard.showTutorialMasterPlayingDropDown(DicePlayerBuilder.DEFAULT_MASTER_NAME, DicePlayerBuilder.DEFAULT_MASTER_AVATAR_RES_ID, new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Completion waits until the turns-left drop-down has ended, so the
                            // next step cannot start while it is still showing.
                            gameBoard.showTurnsLeftDropDown(gameBoard.getGame(), new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Returns score clicks to the board's own handling, which ends
                                    // the KIND3 and KIND4 filtering of this step.
                                    gameBoard.getScoreBoard().setScoreBoardListener(gameBoard); // Reset ScoreBoard listener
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
     * The order of this list sets the order in which the steps run.
     */
    @Override
    public List<TutorialStep> getSteps() {
        return Arrays.asList(step1, step2, step3, step4);
    }
}
