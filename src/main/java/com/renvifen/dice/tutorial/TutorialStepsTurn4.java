/*
 * Scripts the fourth turn of the guided tutorial as four steps, run in the order getSteps returns
 * them: a forced first roll, two rounds of choosing which dice to keep before rolling again, and
 * picking a straight row before play passes to the scripted opponent. Each step installs its own
 * footer or score board listener and ends by calling listener.onComplete with itself. Within a
 * step, a revert runnable is shared between the inherited hint helpers and the listeners to
 * restore that step's prompt state. Each step cancels its revert runnable once the step's action
 * happens.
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

public class TutorialStepsTurn4 extends TutorialStepsTurn {

    /**
     * Loads a fixed board and waits for the first roll; only onRoll is overridden, so of the
     * footer events only a roll advances this step.
     */
    private TutorialStep step1 = new TutorialStep() {
        @Override
        public void execute(TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            // Captured because inside the anonymous listeners below, this would refer to the
            // listener rather than the step that onComplete must receive.
            final TutorialStep thisStep = this;

            Timber.d("turn4.step1 started");
            // Sets the player's dice before loadGame so the tutorial turn plays out the same way
            // each time; the builder below reads the player back through getPlayer1.
            gameBoard.getGame().getPlayer1().setRolledDice(new int[]{1, 2, 3, 1, 3, 4,
                    3, 5, 1, 1, 1});
            // Rebuilds the game with the current player 1 and an opponent whose board, dice and
            // last roll are all preset, so the opponent side shown this turn does not depend on
            // earlier play.
            gameBoard.loadGame(new DiceGameBuilder()
                    .withPlayer1(gameBoard.getGame().getPlayer1())
                    .withPlayer2(DicePlayerBuilder.getDefaultMaster()
                            .withState(new DiceStateBuilder().withGameboard(new int[]{-1, -1, -1, -1, -1, 18, -1, -1, -1, 30, 40, -1, -1})
                                    .build())
                            .withDice(new int[]{5, 5, 5, 5, 5, 1, 1, 1, 1, 1, 1})
                            .withLastRoll(new LastRoll(DiceGame.ScoreTypes.KIND5.ordinal(), 50, 0, new int[]{5, 5, 5, 5, 5})))
                    .withId("tutorial")
                    .build());
            // Marks the bonus roll as used on the game returned after the load.
            gameBoard.getGame().setUsedBonusRoll(true);
            gameBoard.getFooter().unlock();

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.hideTutorialMessage();
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().hideShade();
                }
            };
            // Passed to the inherited hint helper; onRoll cancels any pending run of it with
            // removeCallbacks so it cannot fire after the step has completed.
            setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.onRoll();
                    // Locking the footer and reporting completion wait 100 ms after
                    // gameBoard.onRoll, so the next step starts only after this short pause.
                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    }, 100L);
                }
            });
        }
    };

    private TutorialStep step2 = new TutorialStep() {
        @Override
        public void execute(TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep = this;

            Timber.d("turn4.step2 started");

            // DIE_1 to DIE_3 are the dice to keep; the same list is used to stop each die's wiggle
            // once it is toggled.
            final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2, FooterButton.DIE_3);
            startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fourthTurnHoldTextKey));

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fourthTurnHoldTextKey));
                }
            };

            // Opens the footer with only the third flag set, the same state the else branch below
            // restores whenever the hold pattern is wrong.
            gameBoard.getFooter().unlock(false, false, true);
            setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onDieToggled(int die, boolean highlighted) {
                    // Read again on every toggle so the whole five-entry pattern is compared,
                    // rather than tracking individual toggles.
                    boolean[] rollTable = gameBoard.getGame().getActivePlayer().getState().getRollDice();

                    stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, die, highlighted);
                    boolean[] holdDice = new boolean[]{false, false, false, true, true};
                    // Exact match only: with entries one to three false and four and five true,
                    // rolling unlocks with the roll hint; any other pattern, such as entry four
                    // also false, relocks the footer and shows the hold hint again.
                    if (Arrays.equals(rollTable, holdDice)) {
                        gameBoard.getFooter().unlock(true, false, true);
                        setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);
                    } else {
                        // Locking before unlocking clears flags enabled by an earlier matching
                        // toggle, such as the first flag set when the pattern last matched.
                        gameBoard.getFooter().lock();
                        gameBoard.getFooter().unlock(false, false, true);
                        setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
                    }
                }

                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    gameBoard.onRoll();
                    // Cancels a pending revert so the hold message does not come back after the
                    // roll.
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);

                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().hideShade();

                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the wiggle for all three listed dice, including any the player
                            // never toggled.
                            stopDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    }, 100L);
                }
            });
        }
    };

    private TutorialStep step3 = new TutorialStep() {
        @Override
        public void execute(TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep = this;

            Timber.d("turn4.step3 started");

            // Same flow as step2 but with four dice to keep, so only the fifth entry is left true
            // in the hold pattern below.
            final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2, FooterButton.DIE_3, FooterButton.DIE_4);
            startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fourthTurnSecondHoldTextKey));

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fourthTurnSecondHoldTextKey));
                }
            };

            gameBoard.getFooter().unlock(false, false, true);
            setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onDieToggled(int die, boolean highlighted) {
                    boolean[] rollTable = gameBoard.getGame().getActivePlayer().getState().getRollDice();

                    stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, die, highlighted);
                    // Only entry five may be true here; for example, a table still matching
                    // step2's pattern, with entry four true, keeps rolling locked.
                    boolean[] holdDice = new boolean[]{false, false, false, false, true};
                    if (Arrays.equals(rollTable, holdDice)) {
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
                    gameBoard.getGameboardOverlay().hideShade();

                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    }, 100L);
                }
            });
        }
    };

    private TutorialStep step4 = new TutorialStep() {
        @Override
        public void execute(TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep = this;

            Timber.d("turn4.step4 started");

            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fourthTurnSuggestSpotTextKey));

            // Brings the straight rows into view before wiggling them; touch scrolling is then
            // disabled and re-enabled only once a straight row is picked.
            gameBoard.getScoreBoard().scrollTo(DiceGame.ScoreTypes.LARGE_STRAIGHT, 17);
            final Animator wiggleSmallStraight = generateWiggleAnimator(gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.SMALL_STRAIGHT, RowElement.USER_SCORE));
            final Animator wiggleLargeStraight = generateWiggleAnimator(gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.USER_SCORE));
            wiggleLargeStraight.start();
            wiggleSmallStraight.start();

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fourthTurnSuggestSpotTextKey));
                }
            };

            disableTouchScrollScoreBoard(gameBoard);
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes type) {
                    Timber.d("onScoreClicked called");
                    // Any row other than the two straights is refused without recording a score. A
                    // hint shows, and 2000 ms later the revert runnable brings back the
                    // suggestion. Calling removeCallbacks first means repeated wrong taps restart
                    // the two-second timer instead of stacking reverts.
                    if (type != DiceGame.ScoreTypes.LARGE_STRAIGHT && type != DiceGame.ScoreTypes.SMALL_STRAIGHT) {
                        // Incorrect row was clicked
                        gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                        gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_hintChooseSlot), false, true);
                        gameBoard.postDelayed(revertToPreviousStateRunnable, 2000L);
                        return;
                    }

                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    // Either straight is accepted; the chosen type is forwarded to
                    // gameBoard.onScoreClicked. Then both wiggles stop and the footer is fully
                    // unlocked so the play button can confirm.
                    gameBoard.onScoreClicked(type);
                    stopWiggleAnimator(wiggleSmallStraight, gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.SMALL_STRAIGHT, RowElement.USER_SCORE));
                    stopWiggleAnimator(wiggleLargeStraight, gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.USER_SCORE));
                    enableTouchScrollScoreBoard(gameBoard);
                    gameBoard.getFooter().unlock();
                }
            });
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    Timber.d("onPlay() called");
                    // Commits the turn first, then hands the display over to the opponent's
                    // scripted move.
                    gameBoard.onPlay();

                    gameBoard.hideTutorialMessage();
                    disableTouchScoreBoard(gameBoard);
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().hideShade();

                    setScoreForOpponent(gameBoard);
                    // Sets the current player back to the device player right after the opponent's
                    // score is filled in.
                    gameBoard.getGame().setCurrentPlayerId(gameBoard.getGame().getDevicePlayer().getUserId());
                    // The drop-downs are chained through animation callbacks. The turns-left
                    // drop-down starts only when the opponent drop-down ends, and the step
                    // completes only when the second one ends.
                    gameBoard.showTutorialMasterPlayingDropDown(DicePlayerBuilder.DEFAULT_MASTER_NAME, DicePlayerBuilder.DEFAULT_MASTER_AVATAR_RES_ID, new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            gameBoard.showTurnsLeftDropDown(gameBoard.getGame(), new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    gameBoard.getGameboardOverlay().hideShade();
                                    // Sends score clicks back to gameBoard itself, replacing the
                                    // tutorial listener installed earlier in this step.
                                    gameBoard.getScoreBoard().setScoreBoardListener(gameBoard);
                                    gameBoard.getFooter().lock();
                                    listener.onComplete(thisStep);
                                }
                            });
                        }
                    });
                }
            });

        }
    };

    @Override
    public List<TutorialStep> getSteps() {
        // This order is the execution order of the turn; Arrays.asList gives a fixed-size list
        // backed by a new array on each call.
        return Arrays.asList(step1, step2, step3, step4);
    }
}
