/*
 * Scripts a guided dice game as a chain of TutorialStep objects, each kept in a public static
 * field, so every step is one shared instance. Each step's execute swaps in temporary footer or
 * scoreboard listeners that ignore or merely unlock inputs other than the one action it wants. It
 * then shades that target and points overlay text at it. When the user performs the action, the
 * step clears the overlay, forwards the action to the matching GameBoard handler and calls
 * listener.onComplete. Steps 1 and 5 load preset games through the builders, and later steps rely
 * on the listeners and dice left by earlier ones.
 */
package com.renvifen.dice.tutorial;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Holds no instance state; the only mutable per-step state is step0's prompt field, and all text
 * comes from string resources through the two getText helpers.
 */
public class TutorialSteps {

    //All about the text.  This should really probably get pulled out into a serparate class.

    public static String TAG = TutorialSteps.class.getCanonicalName();

    /**
     * Looks up a string resource through the Application singleton and returns it without styling,
     * for single-line prompts.
     */
    private static CharSequence getText(int text) {
        return Application.getInstance().getString(text);
    }
    /**
     * Combines a title and a body resource in a TitleSubtitle, enlarges the title 1.4 times and
     * bolds it, and returns the styled text. The null argument and the 2 passed to getText go to
     * TitleSubtitle unchanged. Steps 6, 7 and 8 use it for their two-part prompts.
     */
    private static CharSequence getText(int title, int text) {
        String titleString = Application.getInstance().getString(title);
        String textString = Application.getInstance().getString(text);

        TitleSubtitle titleSubtitle = new TitleSubtitle(titleString, textString);
        titleSubtitle.applySpan(new RelativeSizeSpan(1.4f),null);
        titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);

        return titleSubtitle.getText(2);
    }

///////////////////////////
    // Start Prompt
    ///////////////////////////
    public static TutorialStep step0 = new TutorialStep() {

        // Holds the inflated start screen from execute until start, skip or onInterrupt removes
        // it. Because step0 is a single static object, this field is shared by every run of the
        // prompt.
        public View prompt;
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            // Captured so the anonymous click listeners report this step to the listener rather
            // than themselves.
            final TutorialStep thisStep=this;
            // Inflated with a null parent, so no layout params come from a parent; the next line
            // sets them explicitly to fill the overlay in both directions.
            prompt = LayoutInflater.from(gameBoard.getContext()).inflate(R.layout.fragment_tutorial_prompt_start,null);
            prompt.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            Button start = (Button) prompt.findViewById(R.id.start);
            Button skip = (Button) prompt.findViewById(R.id.skip);

            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is removed before the field is cleared and before the listener is
                    // told. The two buttons differ only in reporting onComplete or onSkip.
                    gameBoard.getGameboardOverlay().removeView(prompt);
                    prompt = null;
                    listener.onComplete(thisStep);
                }
            });
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameBoard.getGameboardOverlay().removeView(prompt);
                    prompt = null;
                    listener.onSkip(thisStep);
                }
            });

            // The prompt appears only once it is added here, after both click listeners are wired.
            gameBoard.getGameboardOverlay().addView(prompt);
        }

        @Override
        public void onInterrupt(GameFragment fragment, GameBoard gameBoard) {
            gameBoard.getGameboardOverlay().removeView(prompt);
            prompt = null;
        }
    };

///////////////////////////
    // Step 1
    ///////////////////////////
    public static TutorialStep step1 = new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            Timber.d("step1 started");

            // Starts a fresh game with id "tutorial". Player 1 gets a dice array of eleven
            // entries, all 4, and player 2 keeps the defaults.
            gameBoard.loadGame(
                    new DiceGameBuilder()
                            .withPlayer1(DicePlayerBuilder.getDefaultPlayer1()
                                            .withDice(new int[] {4,4,4,4,4,4,4,4,4,4,4})
                            )
                            .withPlayer2(DicePlayerBuilder.getDefaultPlayer2())
                            .withId("tutorial")
                            .build()

            );

            // ROLL is the only shaded and labelled target, and the footer listener below handles
            // only a roll.
            gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
            gameBoard.getGameboardOverlay().pointTextAt(FooterButton.ROLL,getText(R.string.fragment_tutorial_first_roll),true);

            // Only onRoll is overridden, so the other footer callbacks get the base listener's
            // behaviour while the prompt is up.
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onRoll() {
                    Timber.d("onRoll called");
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    // The board is made the footer listener again before gameBoard.onRoll runs.
                    // After this roll the board handles footer events itself until step2 replaces
                    // the listener.
                    gameBoard.getFooter().setListener(gameBoard);
                    gameBoard.onRoll();
                    // Locking and completion run 100 ms later on the board's queue. The footer is
                    // therefore locked when the next step starts, and step2 explicitly unlocks it.
                    gameBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gameBoard.getFooter().lock();
                            listener.onComplete(thisStep);
                        }
                    },100);

                }
            });

        }
    };

    /**
     * Waits until the user scrolls the scoreboard far enough to bring the KIND5 row into view. It
     * completes at once when the scoreboard is not two levels inside a ScrollView.
     */
    public static TutorialStep scrollStep = new TutorialStep() {
        @Override
        public void execute(GameFragment fragment, GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            // override the ScoreboardListener so tapping things doesn't do anything here.
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(final DiceGame.ScoreTypes scoreType) {
                    return;
                }
            });

            // now, scroll the scoreboard.

            ViewParent parent = ((ViewParent) gameBoard.getScoreBoard()).getParent().getParent();
            if (parent instanceof ScrollView) {
                final ScrollView scrollView = (ScrollView) parent;
                gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_scroll_finger));
                gameBoard.getGameboardOverlay().showScrollFinger();
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The condition requires the KIND5 row's bottom to be at least variance
                        // pixels above the visible bottom edge. For example, with a height of 1000
                        // px, a row bottom of 1500 px and a variance of 390 px, scrollY + 1000 -
                        // 390 >= 1500 holds once scrollY reaches 890.
                        int variance = Utils.pixelsFromDp(130);
                        if (scrollView.getScrollY() + scrollView.getHeight() -variance >= gameBoard.getScoreBoard().getView(DiceGame.ScoreTypes.KIND5, RowElement.WHOLE_ROW).getBottom()) {
                            // The listener removes itself first, so further scroll events cannot
                            // complete the step a second time.
                            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            gameBoard.getGameboardOverlay().hideMainText();
                            gameBoard.getGameboardOverlay().hideScrollFinger();
                            listener.onComplete(thisStep);
                        }
                    }
                });
            }
            else {
                // Without a ScrollView there is nothing to scroll, so the step passes straight
                // through.
                listener.onComplete(thisStep);
            }
        }

    };

///////////////////////////
    // Step 2
    ///////////////////////////
    public static TutorialStep step2 = new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            Timber.d("step2 started");


            // Only a KIND5 tap reaches gameBoard.onScoreClicked; taps on other rows are dropped.
            // This filter stays installed after completion until step3's onPlay restores the board
            // as scoreboard listener.
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(final DiceGame.ScoreTypes scoreType) {
                    if (scoreType==DiceGame.ScoreTypes.KIND5) {
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                        gameBoard.onScoreClicked(scoreType);
                        listener.onComplete(thisStep);
                    }
                }
            });

            // Reverses the lock applied at the end of step1.
            gameBoard.getFooter().unlock();

            // Play and roll presses are swallowed here. Each one only calls unlock again, leaving
            // the footer unlocked while the user is steered to the scoreboard.
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    gameBoard.getFooter().unlock();
                }
                @Override
                public void onRoll() {
                    gameBoard.getFooter().unlock();
                }
            });


            // Shades the whole KIND5 row, centred, while the text points at the user's score cell
            // of that row.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.KIND5, RowElement.WHOLE_ROW, true,Gravity.CENTER);
            gameBoard.getGameboardOverlay().pointTextAt(DiceGame.ScoreTypes.KIND5, RowElement.USER_SCORE, getText(R.string.fragment_tutorial_tap_kind_5), true);
        }
    };

    ///////////////////////////
    // Step 3
    ///////////////////////////
    public static TutorialStep step3 = new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            Timber.d("step3 started");

            // The KIND5 row chosen in step2 stays shaded alongside the PLAY button, and only PLAY
            // gets the pointer text.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.KIND5, RowElement.WHOLE_ROW, true,Gravity.CENTER);
            gameBoard.getGameboardOverlay().shadeView(FooterButton.PLAY, true);
            gameBoard.getGameboardOverlay().pointTextAt(FooterButton.PLAY,getText(R.string.fragment_tutorial_tap_play),true);
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    // Both board listeners are restored before gameBoard.onPlay. From here the
                    // board handles score taps and footer presses itself until step5 installs a
                    // new footer listener.
                    gameBoard.getScoreBoard().setScoreBoardListener(gameBoard);
                    gameBoard.getFooter().setListener(gameBoard);

                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    gameBoard.onPlay();

                    listener.onComplete(thisStep);
                }

                @Override
                public void onRoll() {
                    // A roll during this step does nothing but unlock the footer again.
                    gameBoard.getFooter().unlock();
                }
            });
        }
    };

    ///////////////////////////
    // Step 4
    ///////////////////////////
    public static TutorialStep step4 = new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            Timber.d("step4 started");

            // A Handler built without a Looper binds to the calling thread's Looper, so execute
            // must run on a Looper thread such as the UI thread. Completion is scheduled for 4000
            // ms whether or not the user taps.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().hideMainText();
                    listener.onComplete(thisStep);
                }
            }, 4000);

            gameBoard.getGameboardOverlay().shadeScreen();
            // Tapping the message hides the shade and text early but does not complete the step.
            // Completion still waits for the timer, which hides both again.
            gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_buddys_turn), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().hideMainText();
                }
            });
        }
    };


    ///////////////////////////
    // Step 5
    ///////////////////////////
    public static TutorialStep step5 = new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;

            // Replaces the game with a preset one. Player 1's board has 13 entries with 50 at
            // index 11 and -1 elsewhere, the turn is marked over and the dice array has eight
            // values. Player 2's board has 23 at index 12 and -1 in the other twelve entries.
            gameBoard.loadGame(new DiceGameBuilder()
                            .withPlayer1(DicePlayerBuilder.getDefaultPlayer1()
                                            .withState(new DiceStateBuilder()
                                                            .withGameboard(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 50, -1})
                                                            .withTurnOver(true)
                                            )
                                            .withDice(new int[]{1, 2, 3, 2, 6, 4, 1, 5})
                            )
                            .withPlayer2(DicePlayerBuilder.getDefaultPlayer2()
                                            .withState(new DiceStateBuilder()
                                                            .withGameboard(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 23})
                                            )
                            )
                            .withId("tutorial")
                            .build()
            );

            // Any roll completes the step after gameBoard.onRoll. Unlike step1, the footer
            // listener is not handed back to the board, and step6 installs its own.
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onRoll() {
                    // The board handles the roll before the overlay is cleared and the step
                    // reports completion.
                    gameBoard.onRoll();

                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();

                    listener.onComplete(thisStep);
                }

                @Override
                public void onPlay() {
                    gameBoard.getFooter().unlock();
                }
            });

            // The first prompt points at the opponent's CHANCE score. Tapping that text switches
            // the prompt to ROLL, but the roll handler above is live from the start, so rolling
            // early also completes the step.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.CHANCE, RowElement.WHOLE_ROW, true,Gravity.CENTER);
            gameBoard.getGameboardOverlay().pointTextAt(DiceGame.ScoreTypes.CHANCE, RowElement.OPPONENT_SCORE, getText(R.string.fragment_tutorial_buddy_scored), true,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
                    gameBoard.getGameboardOverlay().pointTextAt(FooterButton.ROLL,getText(R.string.fragment_tutorial_your_turn_again),true);
                }
            });
        }
    };



    ///////////////////////////
    // Step 6
    ///////////////////////////
    public static TutorialStep step6= new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;

            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onDieToggled(int index, boolean shade) {
                    switch (index) {
                        case 0:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_1, !shade);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_1,!shade);
                            break;
                        case 1:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_2, !shade);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_2, !shade);
                            break;
                        case 2:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_3, !shade);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_3, !shade);
                            break;
                    }
                    // Reads the active player's roll-dice flags after the toggle. The roll prompt
                    // appears only for exactly five flags with the first three false and the last
                    // two true; any other pattern drops the roll shading and clears the text
                    // boxes.
                    boolean[] newDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    if (Arrays.equals(newDice, new boolean[]{false, false, false, true, true})) {
                        gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
                        gameBoard.getGameboardOverlay().pointTextAt(FooterButton.ROLL, Res.getString(R.string.fragment_tutorial_now_roll_to_finish_that_straight_excl), true);
                        gameBoard.getGameboardOverlay().hideMainText();
                    } else {
                        gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, false);
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                    }
                }

                @Override
                public void onRoll() {
                    // The same pattern is checked again at roll time. On a mismatch the roll never
                    // reaches the board, and the footer is only unlocked for another try.
                    boolean[] newDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    if (Arrays.equals(newDice,new boolean[]{false,false,false,true,true})) {
                        gameBoard.onRoll();
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                        gameBoard.getGameboardOverlay().clearArrows();
                        listener.onComplete(thisStep);
                    } else {
                        //try again
                        gameBoard.getFooter().unlock();
                    }
                }

                @Override
                public void onPlay() {
                    gameBoard.getFooter().unlock();
                }
            });
            // The step starts with all three first dice shaded and arrowed, and onDieToggled then
            // updates each die as it changes.
            gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_title_a_straight_is_brewing, R.string.fragment_tutorial_body_a_straight_is_brewing));
            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_1, true);
            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_2, true);
            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_3, true);
            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_1, true);
            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_2, true);
            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_3, true);
        }
    };


    ///////////////////////////
    // Step 7
    ///////////////////////////
    public static TutorialStep step7= new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {

                @Override
                public void onDieToggled(int index, boolean shade) {
                    // Extends step6's mapping to a fourth die, so indexes 0 to 3 update DIE_1 to
                    // DIE_4.
                    switch (index) {
                        case 0:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_1, !shade);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_1, !shade);
                            break;
                        case 1:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_2, !shade);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_2, !shade);
                            break;
                        case 2:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_3, !shade);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_3, !shade);
                            break;
                        case 3:
                            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_4, !shade);
                            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_4, !shade);
                            break;
                    }
                    boolean[] newDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    // The target is now four false flags followed by one true. Matching the
                    // pattern shows the roll prompt and hides the main text.
                    if (Arrays.equals(newDice, new boolean[]{false, false, false, false, true})) {
                        gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
                        gameBoard.getGameboardOverlay().pointTextAt(FooterButton.ROLL, Res.getString(R.string.fragment_tutorial_one_more_for_luck_excl), true);
                        gameBoard.getGameboardOverlay().hideMainText();
                    } else {
                        gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, false);
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                    }
                }

                @Override
                public void onRoll() {
                    boolean[] newDice = gameBoard.getGame().getActivePlayer().getState().getRollDice();
                    // Unlike step6, the overlay is cleared before gameBoard.onRoll. On a mismatch
                    // the footer is unlocked and the roll is dropped.
                    if (Arrays.equals(newDice,new boolean[]{false,false,false,false,true})) {
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.getGameboardOverlay().clearArrows();
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                        gameBoard.onRoll();
                        listener.onComplete(thisStep);
                    } else {
                        //try again
                        gameBoard.getFooter().unlock();
                    }
                }

                @Override
                public void onPlay() {
                    gameBoard.getFooter().unlock();
                }
            });
            // Only DIE_4 is highlighted at first, but toggling dice 1 to 3 still updates their
            // shading through the handler above.
            gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_title_almost_a_large_straight, R.string.fragment_tutorial_body_almost_a_large_straight));
            gameBoard.getGameboardOverlay().shadeView(FooterButton.DIE_4, true);
            gameBoard.getGameboardOverlay().pointArrowAt(FooterButton.DIE_4, true);
        }
    };

    ///////////////////////////
    // Step 8
    ///////////////////////////
    public static TutorialStep step8= new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            // Only a LARGE_STRAIGHT tap is forwarded, and this filter stays as the scoreboard
            // listener after the step completes.
            gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
                @Override
                public void onScoreClicked(final DiceGame.ScoreTypes scoreType) {
                    if (scoreType==DiceGame.ScoreTypes.LARGE_STRAIGHT) {
                        gameBoard.getGameboardOverlay().hideShade();
                        gameBoard.getGameboardOverlay().clearTextBoxes();
                        gameBoard.onScoreClicked(scoreType);
                        listener.onComplete(thisStep);
                    }
                }
            });
            // Shades the row with Gravity.BOTTOM instead of the CENTER used for KIND5, while the
            // two-part text points at the user's score cell.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.WHOLE_ROW, true,Gravity.BOTTOM);
            gameBoard.getGameboardOverlay().pointTextAt(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.USER_SCORE, getText(R.string.fragment_tutorial_title_large_straight, R.string.fragment_tutorial_body_large_straight), true);

        }
    };
    ///////////////////////////
    // Step 9
    ///////////////////////////
    public static TutorialStep step9= new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            // Only onPlay is overridden, and it forwards to gameBoard.onPlay before completing.
            // This listener remains installed until step10 replaces it.
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {
                @Override
                public void onPlay() {
                    gameBoard.getGameboardOverlay().hideShade();
                    gameBoard.getGameboardOverlay().clearTextBoxes();
                    gameBoard.onPlay();

                    listener.onComplete(thisStep);
                }
            });
            // Keeps the LARGE_STRAIGHT row shaded next to PLAY so both stay highlighted, mirroring
            // step3.
            gameBoard.getGameboardOverlay().shadeView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.WHOLE_ROW, true,Gravity.BOTTOM);
            gameBoard.getGameboardOverlay().shadeView(FooterButton.PLAY, true);
            gameBoard.getGameboardOverlay().pointTextAt(FooterButton.PLAY, getText(R.string.fragment_tutorial_tap_play), true);
        }
    };
    ///////////////////////////
    // Step 10
    ///////////////////////////
    public static TutorialStep step10 = new TutorialStep() {
        @Override
        public void execute(final GameFragment fragment, final GameBoard gameBoard, final TutorialStepListener listener) {
            final TutorialStep thisStep=this;
            // disallow presses in the final screen, we're back to the user out of tutorial mode now.
            gameBoard.getFooter().setListener(new EmptyGameboardFooterListener() {

            });
            // Completion waits for a tap on the closing message, which hides the text before the
            // listener is told.
            gameBoard.getGameboardOverlay().showMainText(getText(R.string.fragment_tutorial_back_to_main_menu), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gameBoard.getGameboardOverlay().hideMainText();
                    listener.onComplete(thisStep);
                }
            });

        }
    };

}
