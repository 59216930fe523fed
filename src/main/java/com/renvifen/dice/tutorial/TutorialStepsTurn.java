/*
 * Scripts the tutorial's turns. Subclasses supply their ordered steps, and static helpers drive
 * the board while those steps run. The helpers wiggle and lock dice, shade the header and
 * scoreboard, and swap the scoreboard's click and scroll handlers. The generate methods invent the
 * opponent's (player2's) dice, score type and points and write them into player2's last roll;
 * setScoreForOpponent then reads that roll into player2's state and total, so a generator must run
 * first. All randomness comes from one shared generator, and ALL_DICE is the shared list of the
 * five footer dice.
 */
package com.renvifen.dice.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooter;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.CHANCE;
import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.FIVES;
import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.FOURS;
import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.KIND3;
import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.KIND4;
import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.ONES;
import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.SIXES;
import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.THREES;
import static com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes.TWOS;

/**
 * Subclasses implement only getSteps; everything else is static and needs no instance.
 */
public abstract class TutorialStepsTurn {
    /**
     * Helpers pass each button's ordinal as the footer die index, so these five ordinals must
     * match the footer's die positions.
     */
    private static final   List<FooterButton> ALL_DICE = new ArrayList<>();
    /**
     * Single unseeded source shared by every roll, pick and shuffle below, so each run plays out
     * differently.
     */
    private static final   Random generator            = new Random();

    /**
     * Inizialices list of dices
     */
    static {
        ALL_DICE.add(FooterButton.DIE_1);
        ALL_DICE.add(FooterButton.DIE_2);
        ALL_DICE.add(FooterButton.DIE_3);
        ALL_DICE.add(FooterButton.DIE_4);
        ALL_DICE.add(FooterButton.DIE_5);
    }

    /**
     * @return the steps of this turn, in the order they run
     */
    public abstract List<TutorialStep> getSteps();

    /**
     * Generates a repeating wiggle animator for the given view
     * @param shadeView
     * @return
     */
    public static Animator generateWiggleAnimator(View shadeView) {
        // Eighteen rotation animators play one after another. The set's 55 ms duration applies to
        // each of them, so one cycle lasts 18 × 55 = 990 ms.
        AnimatorSet mAnimations = new AnimatorSet();
        float angle = 8.6f;
        List<Animator> animators = new ArrayList<>();
        // Four holds at 0 give a pause of about 220 ms before the swings start.
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0.0f, 0.0f));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0.0f, 0.0f));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0.0f, 0.0f));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0.0f, 0.0f));
        // Swings alternate sides and grow, then shrink, with angle 8.6: −2.15, 4.3, −8.6, 8.6,
        // −4.3 and 2.15 degrees, each returning to 0.
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0, -angle * 0.25f));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, -angle * 0.25f, 0));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0, angle * 0.5f));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, angle * 0.5f, 0));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0, -angle));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, -angle, 0));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0, angle));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, angle, 0));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0, -angle * 0.5f));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, -angle * 0.5f, 0));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0, angle * 0.25f));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, angle * 0.25f, 0));
        // Two closing holds at 0 leave a short rest before the listener restarts the set.
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0, 0));
        animators.add(ObjectAnimator.ofFloat(shadeView, View.ROTATION, 0, 0));


        mAnimations.playSequentially(animators);
        mAnimations.setInterpolator(new LinearInterpolator());
        mAnimations.setDuration(55);
        mAnimations.addListener(new EmptyAnimatorListener() {
            // Reset on every start, so a wiggle that was cancelled loops again if it is started
            // later.
            private boolean cancelled;

            @Override
            public void onAnimationStart(final Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Restarts the set whenever it ends, so the wiggle loops until it is cancelled
                // from outside (a cancel also ends the set).
                if (!cancelled) {
                    animation.start();
                }
            }
        });
        return mAnimations;
    }

    /**
     * Sets behavoir to ScoreBoard
     * @param gameBoard
     * @param eventFired runable to execute on event
     */
    public static void setScoreBoardHintRollMessage(final GameBoard gameBoard, final Runnable eventFired) {
        // Replaces the scoreboard listener; any score row the player taps triggers the same
        // reaction, whatever scoreType it is.
        gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
            @Override
            public void onScoreClicked(final DiceGame.ScoreTypes scoreType) {
                gameBoard.getGameboardOverlay().hideShade();
                // Rebuilds the shade around the header, the tutorial message and the TUTORIAL
                // button after hideShade cleared it.
                shadeScoreBoard(gameBoard, gameBoard.findViewById(R.id.tutorial_container),
                                FooterButton.TUTORIAL);
                // Cancels any queued run of eventFired before the hint is shown again with it, so
                // earlier taps leave no stale run behind.
                gameBoard.removeCallbacks(eventFired);
                gameBoard.showTutorialHintRollMessage(eventFired);
            }
        });
    }

    /**
     * Sets behavoir of ScoreBoard
     * @param gameBoard
     * @param holdDice
     * @param eventFinished runnable to trigger on event
     */
    public static void setScoreBoardHintHoldMessage(final GameBoard gameBoard, final List<FooterButton> holdDice,
                                                    final Runnable eventFinished) {
        gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
            @Override
            public void onScoreClicked(final DiceGame.ScoreTypes scoreType) {
                gameBoard.getGameboardOverlay().hideShade();
                // Same shading as the roll hint, except that the dice area is shaded instead of
                // the TUTORIAL button.
                shadeScoreBoard(gameBoard, gameBoard.findViewById(R.id.tutorial_container), FooterButton.DICE);
                gameBoard.removeCallbacks(eventFinished);
                gameBoard.showTutorialHintHoldMessage(eventFinished);
                // Arrows are cleared first, so a die the player has already held loses its arrow
                // while the others keep theirs.
                gameBoard.getGameboardOverlay().clearAllArrows();
                for (FooterButton die : holdDice) {
                    // A die's ordinal indexes the footer's dice array; only dice in holdDice that
                    // are not yet checked get an arrow.
                    if (!gameBoard.getFooter().getDice()[die.ordinal()].isChecked()) {
                        gameBoard.getGameboardOverlay().pointArrowUpAt(die, true);
                    }
                }
            }
        });
    }


    /**
     * Disables touch eevents to part of app
     * @param gameBoard
     */
    public static void disableTouchScoreBoard(final GameBoard gameBoard) {
        // An empty handler swallows score taps and replaces any hint listener installed by the two
        // methods above.
        gameBoard.getScoreBoard().setScoreBoardListener(new ScoreBoardListener() {
            @Override
            public void onScoreClicked(final DiceGame.ScoreTypes scoreType) {
            }
        });
    }

    /**
     * Disables touch events to part of app
     * @param gameBoard
     */
    public static void disableTouchScrollScoreBoard(final GameBoard gameBoard) {
        // Acts only when the scoreboard's direct parent is a ScrollView; with any other parent,
        // nothing changes.
        ViewParent container = ((ViewParent) gameBoard.getScoreBoard()).getParent();
        if (container instanceof ScrollView) {
            ScrollView scoreboardScrollView = (ScrollView) container;
            scoreboardScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Consuming every touch keeps the ScrollView from scrolling until
                    // enableTouchScrollScoreBoard swaps this listener out.
                    return true;
                }
            });
        }
    }

    /**
     * Enables touch events fo part of app
     * @param gameBoard
     */
    public static void enableTouchScrollScoreBoard(final GameBoard gameBoard) {
        ViewParent container = ((ViewParent) gameBoard.getScoreBoard()).getParent();
        if (container instanceof ScrollView) {
            ScrollView scoreboardScrollView = (ScrollView) container;
            scoreboardScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Returning false hands each touch back to the ScrollView, so scrolling works
                    // as usual again.
                    return false;
                }
            });
        }
    }

    /**
     * Shades scoreboard
     * @param gameBoard
     * @param tutorialMessageView
     * @param buttonToShade
     */
    public static void shadeScoreBoard(final GameBoard gameBoard, final View tutorialMessageView,
                                       final FooterButton buttonToShade) {
        // Header and button are always shaded. The message view is optional, and a null one is
        // skipped.
        gameBoard.getGameboardOverlay().shadeView((View) gameBoard.getHeader(), true);
        if (tutorialMessageView != null) {
            gameBoard.getGameboardOverlay().shadeView(tutorialMessageView, true);
        }
        gameBoard.getGameboardOverlay().shadeView(buttonToShade, true);
    }

    /**
     * Sets score for opponent
     * @param gameBoard
     */
    public static void setScoreForOpponent(final GameBoard gameBoard) {
        // Requires player2's last roll to be set, as the generate methods do. Its points go into
        // the state under its score type.
        gameBoard.getGame().getPlayer2().getState()
                 .addScore(gameBoard.getGame().getPlayer2().getLastRoll().getScoreType(),
                           gameBoard.getGame().getPlayer2().getLastRoll().getPoints());

        // Runs after addScore, so the TOTAL it reads already includes the points just added.
        gameBoard.getGame().getPlayer2()
                 .setScore(gameBoard.getGame().getScore(gameBoard.getGame().getPlayer2().getState(),
                                                        DiceGame.SubScoreTypes.TOTAL));
    }

    /**
     * Starts die wiggle animation and disables the other dice
     * @param footer
     * @param onlyUnheldDice
     */
    public static void startDieWiggleAnimation(final GameBoardFooter footer, final List<FooterButton> onlyUnheldDice) {
        // Only the listed dice wiggle, and every other die of the five is disabled so that only
        // these can be tapped.
        for (FooterButton fb : onlyUnheldDice) {
            footer.startDieWiggleAnimation(fb.ordinal());
        }
        for (FooterButton fb : ALL_DICE) {
            if (!onlyUnheldDice.contains(fb)) {
                footer.disableDie(fb.ordinal());
            }
        }
    }

    /**
     * Stops die wiggle animation and enables all dice
     * @param footer
     * @param onlyUnheldDice
     */
    public static void stopDieWiggleAnimation(final GameBoardFooter footer, final List<FooterButton> onlyUnheldDice) {
        for (FooterButton fb : onlyUnheldDice) {
            footer.stopDieWiggleAnimation(fb.ordinal());
        }
        // Re-enables all five dice, including any that startDieWiggleAnimation never disabled.
        for (FooterButton fb : ALL_DICE) {
            footer.enableDie(fb.ordinal());
        }
    }

    /**
     * Stops or restarts the wiggle animation of the toggled die
     * @param footer
     * @param onlyUnheldDice
     * @param toggledDie index of the toggled die
     * @param isChecked whether the die is now held
     */
    public static void stopDieWiggleAnimationIfToggled(final GameBoardFooter footer,
                                                       final List<FooterButton> onlyUnheldDice, final int toggledDie,
                                                       final boolean isChecked) {
        // Does nothing unless toggledDie is one of the listed dice; the match is unique, hence the
        // break.
        for (FooterButton fb : onlyUnheldDice) {
            if (toggledDie == fb.ordinal()) {
                // Holding a wiggling die stops its wiggle, and releasing it starts the wiggle
                // again.
                if (isChecked) {
                    footer.stopDieWiggleAnimation(toggledDie);
                } else {
                    footer.startDieWiggleAnimation(toggledDie);
                }
                // Applies the disable again to every die outside the list after the toggle.
                for (FooterButton f : ALL_DICE) {
                    if (!onlyUnheldDice.contains(f)) {
                        footer.disableDie(f.ordinal());
                    }
                }
                break;
            }
        }
    }

    /**
     * Stops the wiggle animation and resets the view rotation
     * @param wiggle
     * @param shadeView
     */
    public static void stopWiggleAnimator(final Animator wiggle, final View shadeView) {
        // A null wiggle is ignored. On a wiggle from generateWiggleAnimator, end() fires the
        // restart listener while its flag is still clear; the cancel() that follows sets the flag
        // and stops that new run.
        if (wiggle != null) {
            wiggle.end();
            wiggle.cancel();
            // The rotation is forced back to 0 after 100 ms on the view's queue, whatever angle
            // the stopped animators left behind.
            shadeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shadeView.setRotation(0.0f);
                }
            }, 100);
        }
    }

    /**
     * Generates last roll for opponents move
     * @param game
     * @return DiceGame
     */
    public static DiceGame generateRandomLastRoll(final DiceGame game) {
        // The first group is tried first; the second group is used only when every row of the
        // first is filled.
        ScoreTypes[][] selectionArrays = { { TWOS, THREES, FOURS, FIVES, CHANCE }, { ONES, SIXES } };
        // Picks among the open rows of the first set, or of the second once the first is all filled.
        List<ScoreTypes> openTypes = new ArrayList<>();
        for (int s = 0; s < selectionArrays.length && openTypes.isEmpty(); s++) {
            for (ScoreTypes type : selectionArrays[s]) {
                // A row counts as open when its board value is negative.
                if (game.getPlayer2().getState().getGameBoard()[type.ordinal()] < 0) {
                    openTypes.add(type);
                }
            }
        }
        // With no open row in either group, the pick falls back to CHANCE.
        ScoreTypes randomScoreType = openTypes.isEmpty() ? CHANCE : openTypes.get(generator.nextInt(openTypes.size()));
        // Positive when player2 is ahead; for example, 120 against 90 gives 30.
        int scoreLead = game.getPlayer2().getScore() - game.getPlayer1().getScore();

        int[] lastPlayerDiceScratch = new int[5];

        // CHANCE gets five fair random dice. A lead of 35 or more gets the fixed set; otherwise
        // three scoring dice are used.
        if (randomScoreType == CHANCE) {
            for (int i = 0; i < lastPlayerDiceScratch.length; i++) {
                lastPlayerDiceScratch[i] = generator.nextInt(6) + 1;
            }
        } else if (scoreLead >= 35) {
            int[] sureWinIMaking35 = new int[] { 1, 2, 3, 5, 6 };
            lastPlayerDiceScratch = sureWinIMaking35;
        } else {
            for (int i = 0; i < lastPlayerDiceScratch.length; i++) {
                // The face is taken from the type's ordinal plus one, so this relies on ONES to
                // SIXES being the first six ordinals. FOURS gives three 4s plus two dice that are
                // never 4.
                int scoringDie = randomScoreType.ordinal() + 1;
                if (i < 3) {
                    lastPlayerDiceScratch[i] = scoringDie;
                } else {
                    int sacrificialDie;
                    do {
                        sacrificialDie = generator.nextInt(6) + 1;
                    } while (sacrificialDie == scoringDie);
                    lastPlayerDiceScratch[i] = sacrificialDie;
                }
            }
        }

        // Mixes the scoring dice in with the filler dice so they do not always sit in the first
        // slots.
        shuffleDice(lastPlayerDiceScratch);        // lastPlayerDiceScratch currently contain 5 items.

        // The points come from ScoreCalculator on the final dice, so they match whatever dice were
        // dealt.
        game.getPlayer2().setLastRoll(new LastRoll(randomScoreType.ordinal(), ScoreCalculator
                .calculate(randomScoreType, lastPlayerDiceScratch, true),
                                                   0, lastPlayerDiceScratch));

        return game;
    }


    /**
     * Generates dice antepenultimate roll for opponent move
     * @param game
     * @return DiceGame
     */
    public static DiceGame generateAntePenultimateLastRoll(final DiceGame game) {
        // Defaults to KIND4. Here whatWeNeed is 35 minus player2's lead: 25 or more uses
        // generateHighScoreDice, 6 to 24 uses a four of a kind, and 5 or less uses a fixed set.
        ScoreTypes aptlScoreType = KIND4;
        int scoreLead = game.getPlayer2().getScore() - game.getPlayer1().getScore();
        int[] lastPlayerDiceScratch = new int[5];
        int whatWeNeed = 35 - scoreLead;

        if (whatWeNeed >= 25) {
            // The dice are written in place into lastPlayerDiceScratch; a non-null result replaces
            // KIND4 as the score type.
            ScoreTypes generatedScoreType = generateHighScoreDice(game, whatWeNeed, lastPlayerDiceScratch);
            if (generatedScoreType != null) {
                aptlScoreType = generatedScoreType;
            }
        } else if (whatWeNeed > 5) {
            // Player2 gets a 4-kind, only the scoring die is specified.
            int sureWinIMaking = 35 - scoreLead;
            // Caps the scoring face at need / 8, clamped to the range 1 to 6. For example, a need
            // of 20 gives 2, so the face is 1 or 2, and a need of 6 or 7 gives 0, which is raised
            // to 1.
            int maxDie = Math.max(Math.min(sureWinIMaking / 8, 6), 1);
            int scoringDie = generator.nextInt(maxDie) + 1;
            lastPlayerDiceScratch = new int[5];
            for (int i = 0; i < lastPlayerDiceScratch.length; i++) {
                // The first four dice carry the scoring face; the fifth is redrawn until it
                // differs from it.
                if (i < 4) {
                    lastPlayerDiceScratch[i] = scoringDie;
                } else {
                    int sacrificialDie;
                    do {
                        sacrificialDie = generator.nextInt(6) + 1;
                    } while (sacrificialDie == scoringDie);
                    lastPlayerDiceScratch[i] = sacrificialDie;
                }
            }

        } else {
            int[] sureWinIMaking35 = new int[] { 1, 3, 4, 1, 6 };
            lastPlayerDiceScratch = sureWinIMaking35;
        }

        shuffleDice(lastPlayerDiceScratch);        // lastPlayerDiceScratch currently contain 5 items.

        game.getPlayer2()
            .setLastRoll(new LastRoll(aptlScoreType.ordinal(), ScoreCalculator.calculate(aptlScoreType,
                                                                                         lastPlayerDiceScratch, true),
                                      0, lastPlayerDiceScratch));

        return game;
    }


    /**
     * Generates penultimate roll for opponent move
     * @param game
     * @return DiceGame
     */
    public static DiceGame generatePenultimateLastRoll(final DiceGame game) {
        // Defaults to KIND3, with the same three need bands as the antepenultimate roll.
        ScoreTypes penultimateScoreType = KIND3;
        int scoreLead = game.getPlayer2().getScore() - game.getPlayer1().getScore();
        int[] lastPlayerDiceScratch = new int[5];
        int whatWeNeed = 35 - scoreLead;
        if (whatWeNeed >= 25) {
            ScoreTypes generatedScoreType = generateHighScoreDice(game, whatWeNeed, lastPlayerDiceScratch);
            if (generatedScoreType != null) {
                penultimateScoreType = generatedScoreType;
            }
        } else if (whatWeNeed > 5) {
            // Player2 gets a three of a kind plus two filler dice.
            int scoringDie = Math.min((whatWeNeed + 2) / 5, 6);
            int fillerDiceNumber = whatWeNeed - scoringDie * 3;
            // The first filler is never below 1, and the second takes the rest. A need of 6 gives
            // a scoring face of 1 and fillers of 1 and 2.
            int fillerDie1 = Math.max(1, (fillerDiceNumber - 1) / 2);
            int fillerDie2 = fillerDiceNumber - fillerDie1;
            int[] sureWinIMakingNum = new int[] { scoringDie, scoringDie, fillerDie1, fillerDie2, scoringDie };
            lastPlayerDiceScratch = sureWinIMakingNum;
        } else {
            int[] sureWinIMaking35 = new int[] { 1, 3, 4, 1, 6 };
            lastPlayerDiceScratch = sureWinIMaking35;
        }

        shuffleDice(lastPlayerDiceScratch);        // lastPlayerDiceScratch currently contain 5 items.

        game.getPlayer2()
            .setLastRoll(new LastRoll(penultimateScoreType.ordinal(), ScoreCalculator.calculate(penultimateScoreType,
                    lastPlayerDiceScratch, true),
                                      0, lastPlayerDiceScratch));

        return game;
    }

    /**
     * Generates last roll for opponent
     * @param game
     * @return DiceGame
     */
    public static DiceGame generateLastTurn(final DiceGame game) {
        ScoreTypes lastMovePlayer2;
        // Scores player2's fixed roll under KIND4 if that row is still open (−1), else under
        // KIND3, and else under ONES.
        if (game.getPlayer2().getState().getGameBoard()[KIND4.ordinal()] == -1) {
            lastMovePlayer2 = KIND4;
        } else if (game.getPlayer2().getState().getGameBoard()[KIND3.ordinal()] == -1) {
            lastMovePlayer2 = KIND3;
        } else {
            lastMovePlayer2 = ONES;
        }

        int[] lastRollPlayer2 = new int[] { 6, 6, 5, 2, 5 };
        int lastMovePlayer1 = getLastMovePlayer1(game);
        // When player1's first open row lies below KIND3, player1 gets twelve dice. Positions 3 to
        // 7 avoid that row's face and every other position shows it. With TWOS open, this gives 2,
        // 2, 2, then five non-2s, then 2, 2, 2, 2.
        if (lastMovePlayer1 < KIND3.ordinal()) {
            int[] lastRollPlayer1 = new int[12];
            for (int i = 0; i < lastRollPlayer1.length; i++) {
                if (i == 3 || i == 4 || i == 5 || i == 6 || i == 7) {
                    lastRollPlayer1[i] = generateDifferentDieThan(lastMovePlayer1);
                } else {
                    lastRollPlayer1[i] = lastMovePlayer1 + 1;
                }
            }
            game.getPlayer1().setRolledDice(lastRollPlayer1);
        } else {
            // Otherwise player1 gets a fixed sequence of twelve dice.
            game.getPlayer1().setRolledDice(new int[] { 6, 6, 6, 3, 1, 4, 2, 5, 6, 6, 6, 6 });
        }
        game.getPlayer2().setLastRoll(new LastRoll(lastMovePlayer2.ordinal(),
                                                   ScoreCalculator.calculate(lastMovePlayer2, lastRollPlayer2, true),
                                                   0, lastRollPlayer2));
        return game;
    }

    /**
     * @param game DiceGame
     * @return int index of player1's first unfilled score slot.
     */
    private static int getLastMovePlayer1(final DiceGame game) {
        // Returns the ordinal of player1's first row from ONES through CHANCE that holds −1. It
        // also returns 0 when no row is open, which cannot be told apart from ONES being open.
        int lastMovePlayer1 = 0;
        for (int i = 0; i < ScoreTypes.CHANCE.ordinal() + 1; i++) {
            if (game.getPlayer1().getState().getGameBoard()[i] == -1) {
                lastMovePlayer1 = i;
                break;
            }
        }
        return lastMovePlayer1;
    }

    /**
     * @param not int zero-based die index to avoid
     * @return int die value (1-6) other than <code>not + 1</code>
     */
    private static int generateDifferentDieThan(final int not) {
        // Draws 0 to 5 until the draw differs from not, then adds one, so not = 1 never yields a
        // 2. If not lies outside 0 to 5, the first draw is kept.
        int die;
        do {
            die = generator.nextInt(6);
        } while (die == not);
        return die + 1;
    }

    /**
     * Generates dice for optimum score
     * @param game DiceGame
     * @param whatWeNeed int value
     * @param lastPlayerDiceScratch int array for dice
     * @return ScoreTypes
     */
    private static ScoreTypes generateHighScoreDice(DiceGame game, int whatWeNeed, int[] lastPlayerDiceScratch) {
        // Writes the dice into the caller's array in place. It returns ONES only for the fixed
        // ones set and null otherwise, in which case the caller keeps its default type.
        ScoreTypes generatedScoreType = null;
        if (whatWeNeed >= 45 || game.getPlayer2().getState().getGameBoard()[ONES.ordinal()] != -1) {
            // Fill all dice with the same value, clamped to 1..6.
            int maxDie = (whatWeNeed - 45) / 5;
            maxDie = Math.max(Math.min(maxDie, 6), 1);
            for (int i = 0; i < lastPlayerDiceScratch.length; i++) {
                lastPlayerDiceScratch[i] = maxDie;
            }
        } else if (whatWeNeed >= 25) {
            generatedScoreType = ONES;
            lastPlayerDiceScratch[0] = 1;
            lastPlayerDiceScratch[1] = 3;
            lastPlayerDiceScratch[2] = 1;
            lastPlayerDiceScratch[3] = 1;
            lastPlayerDiceScratch[4] = 6;
        }
        return generatedScoreType;
    }

    /**
     * Shuffle array of dice
     * @param dice
     */
    private static void shuffleDice(int[] dice) {
        // Shuffles in place: each position is swapped with a random index drawn from the whole
        // array, which can be the position itself. Length and contents are kept.
        for (int i = 0; i < dice.length; i++) {
            int swapLoc = generator.nextInt(dice.length);
            int wasThere = dice[swapLoc];
            dice[swapLoc] = dice[i];
            dice[i] = wasThere;
        }
    }

    // Rolls 15 dice with no face value appearing more than 4 times.
    public static int[] rollDiceWithoutYahtzee() {
        int[] dice = new int[15];
        // Tracks how many times each face 1 to 6 has been used; index 0 counts the ones.
        int[] faceCounts = new int[] { 0, 0, 0, 0, 0, 0 };
        for (int i = 0; i < dice.length; i++) {
            // Redraws any face already used four times. Six faces at four uses each allow 24 dice,
            // so filling 15 always finishes, and no five of the dice can all be equal.
            do {
                dice[i] = generator.nextInt(6) + 1;
            } while (faceCounts[dice[i] - 1] >= 4);
            faceCounts[dice[i] - 1]++;

        }
        // Shuffled once more after the draws, with the same in-place swap as the opponent rolls.
        shuffleDice(dice);
        return dice;
    }
}
