/*
 * Runs every remaining tutorial turn with a single step that is reloaded after each play until
 * player 1's turn count reaches 12. Each run gives the player dice from rollDiceWithoutYahtzee and
 * leaves the footer fully unlocked. On Play it either asks for a slot, or plays and prepares the
 * opponent's last roll for the turn count read at the start of that run, then fakes the opponent's
 * score and shows two drop-downs. The same step object is reused across reloads, so its field
 * keeps its value from one run to the next.
 */
package com.renvifen.dice.tutorial;

import android.view.animation.Animation;

import com.renvifen.core.Res;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.widgets.AnimationListener;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import java.util.Collections;
import java.util.List;

public class TutorialStepsTurn6 extends TutorialStepsTurn {
    private TutorialStep step1 = new TutorialStep() {
        // Lives on the one step instance, so the upper-bonus hint shows at most once for as long
        // as this object is reused, however many times execute runs.
        private boolean shownUpperCardBonusHint = false;

        @Override
        public void execute(final TutorialFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            DiceGame game = gameBoard.getGame();
            final TutorialStep thisStep = this;

            game.getPlayer1().setRolledDice(rollDiceWithoutYahtzee());
            gameBoard.loadGame(game);
            // Set after loadGame, as in the earlier turns, so it applies to the game the board
            // holds after loading.
            gameBoard.getGame().setUsedBonusRoll(true);

            // Read once before play; the switch in onPlay uses this value, not the count after the
            // play.
            final int turnCount = gameBoard.getGame().getPlayer1().getState().getTurnCount();
            // Only a run that starts at turn count 5 shows the praise message.
            if (turnCount == 5) {
                gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_hintNiceWork));
            }

            //Hint at the upper card bonus once the upper total gets close to it
            int upperScore = gameBoard.getGame().getScore(gameBoard.getGame().getPlayer1().getState(), DiceGame.SubScoreTypes.UPPERTOTAL);
            // The range is 50 to 61 inclusive; for example, an upper total of 55 shows the hint
            // once with 55 filled in as score, while 62 or more never shows it.
            if (upperScore >= 50 && upperScore < 62 && !shownUpperCardBonusHint) {
                shownUpperCardBonusHint = true;
                shadeScoreBoard(gameBoard, gameBoard.findViewById(R.id.tutorial_container), FooterButton.TUTORIAL);
                gameBoard.showTutorialMessage(Res.phrase(R.string.tutorial_hintUpperCardBonus).put("score", upperScore).format());
                // Shade and message are cleared after 6 seconds, unless a roll clears them
                // earlier.
                gameBoard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.hideTutorialMessage();
                    }
                }, 6000);
            }

            gameBoard.getFooter().unlock();

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onRoll() {
                    gameBoard.hideTutorialMessage();
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.onRoll();
                }

                @Override
                public void onPlay() {
                    // Without a pending selection nothing is played: the choose-slot hint shows
                    // for 2 seconds, after which the footer is unlocked again.
                    if (gameBoard.getPendingSelection() == null) {
                        gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_hintChooseSlot), false, true);
                        gameBoard.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gameBoard.hideTutorialMessage();
                                gameBoard.getFooter().unlock();
                            }
                        }, 2000);

                    } else {
                        // The footer is locked before onPlay, so it takes no further input while
                        // the opponent's turn is staged.
                        gameBoard.getFooter().lock();
                        gameBoard.onPlay();
                        // A run that started at turn count 10 gets the ante-penultimate roll and
                        // one that started at 11 gets the penultimate roll; counts outside 5 to 11
                        // match no case, so no last roll is generated.
                        switch (turnCount) {
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                TutorialStepsTurn.generateRandomLastRoll(gameBoard.getGame());
                                break;
                            case 10:
                                TutorialStepsTurn.generateAntePenultimateLastRoll(gameBoard.getGame());
                                break;
                            case 11:
                                TutorialStepsTurn.generatePenultimateLastRoll(gameBoard.getGame());
                                break;
                        }

                        TutorialStepsTurn.setScoreForOpponent(gameBoard);
                        gameBoard.getGame().setCurrentPlayerId(gameBoard.getGame().getDevicePlayer().getUserId());
                        gameBoard.showTutorialMasterPlayingDropDown(DicePlayerBuilder.DEFAULT_MASTER_NAME, DicePlayerBuilder.DEFAULT_MASTER_AVATAR_RES_ID, new AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                gameBoard.showTurnsLeftDropDown(gameBoard.getGame(), new AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The count is read again after play; below 12 the same
                                        // step is reloaded for another turn, otherwise the step
                                        // completes.
                                        if (gameBoard.getGame().getPlayer1().getState().getTurnCount() < 12) {
                                            listener.onReload(thisStep);
                                        } else {
                                            listener.onComplete(thisStep);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

    };

    @Override
    public List<TutorialStep> getSteps() {
        return Collections.singletonList(step1);
    }
}
