/*
 * Scripts the fifth tutorial turn as four steps, and each step signals its end through
 * listener.onComplete. The first step replaces the game with one built from the player's preset
 * dice and a preset opponent, then waits for a roll. The second and third steps wiggle dice and
 * only switch on the footer's first unlock flag once the held pattern matches exactly. The fourth
 * step steers the player to the KIND5 slot and, after play, fakes the opponent's turn. Each step
 * installs its own footer or scoreboard listener, so a later step's listener replaces the one set
 * by the step before it.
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

public class TutorialStepsTurn5 extends TutorialStepsTurn {
    /**
     * Sets up the turn from fixed data and waits for one roll; completion is deferred until after
     * the board has handled that roll.
     */
    private TutorialStep step1 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn5.step1 started");

            // Kept so the nested anonymous listeners can pass this step to onComplete, where a
            // bare this would refer to the listener instead.
            final TutorialStep thisStep = this;
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fifthTurnRollTextKey));

            DiceGame game = gameBoard.getGame();

            // Presets the dice for this turn; the hold checks in the next two steps compare
            // against exact patterns, which only make sense with known dice.
            game.getPlayer1().setRolledDice(new int[]{4, 4, 1, 2, 4, 3, 4, 4, 1, 1, 1});

            //Preset the opponent's board and last roll for this turn
            DicePlayerBuilder dp = DicePlayerBuilder.getDefaultMaster()
                    .withState(new DiceStateBuilder()
                            .withGameboard(new int[]{-1, -1, -1, -1, -1, 18, -1, -1, -1, 30, 40, 50, -1})
                            .build())
                    .withDice(new int[]{1, 1, 4, 4, 4, 1, 1, 1, 1, 1, 1})
                    .withLastRoll(new LastRoll(DiceGame.ScoreTypes.FULL_HOUSE.ordinal(), 25, 0, new int[]{1, 1, 4, 4, 4}));
            // Rebuilds the game around the existing player 1 object, so its preset dice are kept,
            // with the preset master as player 2 and the id "tutorial".
            game = new DiceGameBuilder()
                    .withPlayer1(game.getPlayer1())
                    .withPlayer2(dp)
                    .withId("tutorial")
                    .build();

            // The built game only takes effect once loaded; the bonus-roll flag is then set
            // through gameBoard.getGame(), so it lands on whatever game the board holds after
            // loading.
            gameBoard.loadGame(game);
            gameBoard.getGame().setUsedBonusRoll(true);

            // Restores the roll prompt and clears shade and arrows; it is handed to the roll hint
            // helper and cancelled again in onRoll.
            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fifthTurnRollTextKey));
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearAllArrows();
                }
            };
            setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);

            gameBoard.getFooter().unlock();
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    // Cancels a pending revert first, so it cannot bring the roll prompt, shade or
                    // arrows back after the roll has started.
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.hideTutorialMessage();

                    gameBoard.onRoll();
                    // Waits 100 ms after the board handles the roll before locking the footer and
                    // completing, so the next step begins with the footer locked.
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
     * Hold step in which DIE_1, DIE_2 and DIE_5 wiggle; the footer's first unlock flag is switched
     * on only when the roll-dice flags read exactly false, false, true, true, false, that is, with
     * only the third and fourth entries set.
     */
    private TutorialStep step2 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn5.step2 started");
            final TutorialStep thisStep = this;

            final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2, FooterButton.DIE_5);
            startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.hideTutorialMessage();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearAllArrows();
                }
            };

            // Partial unlock with flags false, false, true; the same call is reused whenever the
            // held pattern is wrong.
            gameBoard.getFooter().unlock(false, false, true);
            setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onDieToggled(int dieNum, boolean isChecked) {
                    // The flags come from the active player's state rather than from dieNum and
                    // isChecked, so the check below covers all five dice at once.
                    boolean[] toKeep = gameBoard.getGame().getActivePlayer().getState().getRollDice();

                    stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, dieNum, isChecked);

                    // Arrays.equals needs the same length and every element equal, so one extra or
                    // missing entry fails; for example, flags {false, false, true, true, true}
                    // fall to the else branch.
                    if (Arrays.equals(toKeep, new boolean[]{false, false, true, true, false})) {
                        // Same partial unlock with its first flag switched on, and the hint
                        // changes from hold to roll.
                        gameBoard.getFooter().unlock(true, false, true);
                        setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);

                    } else {
                        // Locking first resets the footer before the partial unlock, so a first
                        // flag switched on by an earlier matching pattern is turned off again.
                        gameBoard.getFooter().lock();
                        gameBoard.getFooter().unlock(false, false, true);

                        //Show tutorial Message hints
                        setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
                    }
                }

                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    gameBoard.onRoll();
                    // Cancels any pending revert after the board has handled the roll, then clears
                    // the overlay.
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    gameBoard.getGameboardOverlay().clearAllArrows();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Wiggle is stopped here for every animated die, including any the
                            // player never toggled.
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
     * Second hold round on the next roll: the expected flags are {false, false, true, false,
     * false}, so only the third entry may be set, and DIE_1, DIE_2, DIE_4 and DIE_5 wiggle.
     */
    private TutorialStep step3 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn5.step3 started");
            final TutorialStep thisStep = this;

            final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2, FooterButton.DIE_4, FooterButton.DIE_5);
            startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.hideTutorialMessage();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearAllArrows();
                }
            };

            gameBoard.getFooter().unlock(false, false, true);
            setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onDieToggled(int dieNum, boolean isChecked) {
                    boolean[] toKeep = gameBoard.getGame().getActivePlayer().getState().getRollDice();

                    stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, dieNum, isChecked);

                    if (Arrays.equals(toKeep, new boolean[]{false, false, true, false, false})) {
                        gameBoard.getFooter().unlock(true, false, true);
                        setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);

                    } else {
                        gameBoard.getFooter().lock();
                        gameBoard.getFooter().unlock(false, false, true);

                        //Show tutorial Message hints
                        setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
                    }
                }

                @Override
                public void onRoll() {
                    Timber.d("onRoll() called");
                    gameBoard.onRoll();
                    // Unlike the previous step's onRoll, only the arrows are cleared here; the
                    // shade is left as it is.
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
     * Scoring step: only a click on KIND5 is passed to the board; any other slot shows a hint for
     * 2 seconds, after which the suggestion returns.
     */
    private TutorialStep step4 = new TutorialStep() {
        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            Timber.d("turn5.step4 started");
            final TutorialStep thisStep = this;
            gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fifthTurnSuggestSpotTextKey));
            gameBoard.getFooter().unlock(false, false, true);
            gameBoard.getScoreBoard().scrollTo(DiceGame.ScoreTypes.KIND5, 17);

            // The animator is kept so the KIND5 click can stop it and reset the same user-score
            // view.
            final Animator wiggleUserScore = TutorialStepsTurn.generateWiggleAnimator(gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.KIND5, RowElement.USER_SCORE));
            wiggleUserScore.start();

            final Runnable revertToPreviousStateRunnable = new Runnable() {
                @Override
                public void run() {
                    gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_fifthTurnSuggestSpotTextKey));
                }
            };

            // Scrolling is disabled while the player must pick a slot and is re-enabled once KIND5
            // is chosen.
            TutorialStepsTurn.disableTouchScrollScoreBoard(gameBoard); //lock scrolling
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(DiceGame.ScoreTypes scoreType) {
                    Timber.d("onScoreClicked called");
                    if (scoreType == DiceGame.ScoreTypes.KIND5) {
                        gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                        gameBoard.onScoreClicked(scoreType);
                        stopWiggleAnimator(wiggleUserScore, gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.KIND5, RowElement.USER_SCORE));
                        TutorialStepsTurn.enableTouchScrollScoreBoard(gameBoard);
                        // Once the choice is made, scrolling returns but touches on the scoreboard
                        // are disabled, so the choice cannot be changed before Play, and the
                        // footer is fully unlocked for Play.
                        TutorialStepsTurn.disableTouchScoreBoard(gameBoard);
                        gameBoard.getFooter().unlock();
                    } else {
                        // Removing before reposting restarts the 2000 ms timer, so after repeated
                        // wrong taps the suggestion returns 2 seconds after the last tap rather
                        // than the first.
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
                    gameBoard.onPlay();
                    gameBoard.hideTutorialMessage();
                    gameBoard.removeCallbacks(revertToPreviousStateRunnable);
                    // Fakes the opponent's turn: the opponent is scored, then the current player
                    // is set back to the device player.
                    TutorialStepsTurn.setScoreForOpponent(gameBoard);
                    gameBoard.getGame().setCurrentPlayerId(gameBoard.getGame().getDevicePlayer().getUserId());
                    // The two drop-downs run one after the other through their end callbacks; only
                    // after the second ends is the scoreboard scrolled to ONES, the board restored
                    // as scoreboard listener and the step completed.
                    gameBoard.showTutorialMasterPlayingDropDown(DicePlayerBuilder.DEFAULT_MASTER_NAME, DicePlayerBuilder.DEFAULT_MASTER_AVATAR_RES_ID, new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            gameBoard.showTurnsLeftDropDown(gameBoard.getGame(), new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    gameBoard.getScoreBoard().scrollTo(DiceGame.ScoreTypes.ONES, 80);
                                    gameBoard.getScoreBoard().setScoreBoardListener(gameBoard);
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
        // Setup and roll, two hold rounds, then scoring.
        return Arrays.asList(step1, step2, step3, step4);
    }
}
