/*
 * Scripts the tutorial's last turn as four steps that getSteps returns in order. Each step
 * installs its own footer listener on the game board and reports back to the TutorialStepListener
 * once the player does the expected thing. Step one loads a generated last turn and grants one
 * bonus roll. Steps two and three only allow the roll once the dice flags match a fixed pattern.
 * Step four plays the chosen scoreboard slot, scores the opponent and chains two drop-down
 * animations before finishing.
 */
package com.renvifen.dice.tutorial;

import android.view.animation.Animation;

import com.renvifen.core.Res;
import com.renvifen.core.widgets.AnimationListener;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class TutorialStepsTurn7 extends TutorialStepsTurn {
	
	private TutorialStep step1 = new TutorialStep() {
		@Override
		public void execute(final TutorialFragment gameFragment, final GameBoard gameBoard, final TutorialStepListener listener) {
			// Captured because inside the anonymous Runnable and listener below, `this` would
			// refer to those objects rather than the step that must be passed to onComplete.
			final TutorialStep thisStep = this;
			
			Timber.d("turn7.step1 started");
			
			gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_lastTurnRollTextKey));
			gameBoard.loadGame(generateLastTurn(gameBoard.getGame()));
			// Player 1 gets exactly one bonus roll, and step three is the step that waits for
			// onBonusRoll.
			gameBoard.getGame().getPlayer1().setGameBonusRollCount(1);
			
			// Only the footer's roll control is meant to be pressed here, since the listener
			// overrides only onRoll.
			gameBoard.getFooter().unlock();
			
			gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
				
				@Override
				public void onRoll() {
					Timber.d("onRoll() called");
					
					gameBoard.onRoll();
					
					gameBoard.postDelayed(new Runnable() {
						@Override
						public void run() {
							// A full lock followed by unlock(false, false, true) leaves the footer
							// in the same restricted state that steps two and three use whenever
							// the dice selection is wrong.
							gameBoard.getFooter().lock();
							gameBoard.getFooter().unlock(false, false, true);
							listener.onComplete(thisStep);
						}
					}, 100);
				}
			});
		}
	};
	
	private TutorialStep step2 = new TutorialStep() {
		@Override
		public void execute(final TutorialFragment gameFragment, final GameBoard gameBoard, final TutorialStepListener listener) {
			final TutorialStep thisStep = this;
			
			Timber.d("turn7.step2 started");
			
			// Dice 1 to 3 wiggle because they are the ones whose flags must be toggled to match
			// the pattern checked in onDieToggled.
			final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2, FooterButton.DIE_3);
			startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
			
			// onRoll removes this Runnable from the board's queue before clearing the overlay, so
			// a pending revert cannot bring back the shade, arrows or roll message after the roll.
			final Runnable revertToPreviousStateRunnable = new Runnable() {
				@Override
				public void run() {
					gameBoard.getGameboardOverlay().hideShade();
					gameBoard.getGameboardOverlay().clearAllArrows();
					gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_lastTurnRollTextKey));
				}
			};
			setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
			
			gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
				@Override
				public void onDieToggled(int die, boolean toggleValue) {
					final boolean[] rollDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
					
					stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, die, toggleValue);
					// The roll is allowed only when the active player's flags are exactly false
					// for dice 1 to 3 and true for dice 4 and 5. For example, toggling only dice 1
					// and 2 leaves index 2 unmatched, so the footer is relocked and the hold hint
					// is shown again.
					if (Arrays.equals(rollDice, new boolean[] {false, false, false, true, true})) {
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
							// While player 1's move count is below 3, onReload is reported instead
							// of onComplete. Only a roll that reaches move 3 finishes the step,
							// with the footer back in its restricted state.
							if (gameBoard.getGame().getPlayer1().getState().getMove() < 3) {
								listener.onReload(thisStep);
							}
							else {
								gameBoard.getFooter().lock();
								gameBoard.getFooter().unlock(false, false, true);
								listener.onComplete(thisStep);
							}
						}
					}, 100);
				}
			});
		}
	};
	
	private TutorialStep step3 = new TutorialStep() {
		@Override
		public void execute(final TutorialFragment gameFragment, final GameBoard gameBoard, final TutorialStepListener listener) {
			final TutorialStep thisStep = this;
			
			Timber.d("turn7.step3 started");
			
			// Die 5 is added to the wiggling set because the target pattern now expects its flag
			// to be false. Only die 4 keeps a true flag.
			final List<FooterButton> animatedDice = Arrays.asList(FooterButton.DIE_1, FooterButton.DIE_2, FooterButton.DIE_3, FooterButton.DIE_5);
			startDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
			gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_lastTurnBonusRollTextKey));
			
			final Runnable revertToPreviousStateRunnable = new Runnable() {
				@Override
				public void run() {
					gameBoard.getGameboardOverlay().hideShade();
					gameBoard.getGameboardOverlay().clearAllArrows();
					gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_lastTurnBonusRollTextKey));
				}
			};
			setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
			
			gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
				@Override
				public void onDieToggled(int die, boolean toggleValue) {
					final boolean[] rollDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
					
					stopDieWiggleAnimationIfToggled(gameBoard.getFooter(), animatedDice, die, toggleValue);
					// Exactly one true flag, at die 4, unlocks the footer for the bonus roll. Any
					// other combination falls back to the hold hint.
					if (Arrays.equals(rollDice, new boolean[] {false, false, false, true, false})) {
						gameBoard.getFooter().unlock(true, false, true);
						
						setScoreBoardHintRollMessage(gameBoard, revertToPreviousStateRunnable);
					
					} else {
						gameBoard.getFooter().lock();
						gameBoard.getFooter().unlock(false, false, true);
						
						setScoreBoardHintHoldMessage(gameBoard, animatedDice, revertToPreviousStateRunnable);
					}
				}

				@Override
				public void onBonusRoll() {
					gameBoard.onBonusRoll();
					
					gameBoard.removeCallbacks(revertToPreviousStateRunnable);
					gameBoard.getGameboardOverlay().clearAllArrows();
					gameBoard.getGameboardOverlay().hideShade();
					
					gameBoard.postDelayed(new Runnable() {
						@Override
						public void run() {
							stopDieWiggleAnimation(gameBoard.getFooter(), animatedDice);
							// Unlike the earlier steps, the footer is unlocked with no arguments
							// once the bonus roll is done, which opens it up for step four.
							gameBoard.getFooter().unlock();
							listener.onComplete(thisStep);
						}
					}, 100);
				}
			});
		}
	};
	
	private TutorialStep step4 = new TutorialStep() {
		@Override
		public void execute(final TutorialFragment gameFragment, final GameBoard gameBoard, final TutorialStepListener listener) {
			final TutorialStep thisStep = this;
			
			Timber.d("turn7.step4 started");
			
			gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_lastTurnSuggestSpotTextKey));
			
			// Routes scoreboard events to the board, and onPlay below reads the board's pending
			// selection.
			gameBoard.getScoreBoard().setScoreBoardListener(gameBoard);
			
			gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
				@Override
				public void onPlay() {
					// With no slot chosen, a hint shows for 2000 ms. After that the message is
					// hidden and the footer unlocked again, so the player can pick and retry.
					if (gameBoard.getPendingSelection() == null) {
						gameBoard.showTutorialMessage(Res.getString(R.string.tutorial_hintChooseSlot), false, true);
						
						gameBoard.postDelayed(new Runnable() {
							@Override
							public void run() {
								gameBoard.hideTutorialMessage();
								gameBoard.getFooter().unlock();
							}
						}, 2000);
					}
					else {
						// The footer is locked before playing, so it stays inert while the
						// drop-down chain below runs. Nothing in that chain unlocks it.
						gameBoard.getFooter().lock();
						gameBoard.onPlay();
						
						gameBoard.hideTutorialMessage();
						setScoreForOpponent(gameBoard);
						// The current player is switched back to the device player after the
						// opponent's score is set.
						gameBoard.getGame().setCurrentPlayerId(gameBoard.getGame().getDevicePlayer().getUserId());
						gameBoard.showTutorialMasterPlayingDropDown(DicePlayerBuilder.DEFAULT_MASTER_NAME,
								DicePlayerBuilder.DEFAULT_MASTER_AVATAR_RES_ID, new AnimationListener() {

							@Override
							public void onAnimationEnd(Animation animation) {
								gameBoard.showTurnsLeftDropDown(gameBoard.getGame(), new AnimationListener() {
									@Override
									public void onAnimationEnd(Animation animation) {
										// The game is reloaded only after both drop-downs finish,
										// and only then does the step report completion.
										gameBoard.loadGame(gameBoard.getGame());
										listener.onComplete(thisStep);
									}
								});
							}
							
						});
					}
				}
			});
		}
	};

	/**
	 * The list's order is the order the steps run, and Arrays.asList gives a fixed-size list.
	 */
	public List<TutorialStep> getSteps() {
		return Arrays.asList(step1, step2, step3, step4);
	}
}
