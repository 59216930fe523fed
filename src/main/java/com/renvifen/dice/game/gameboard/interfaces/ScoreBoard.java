/*
 * Contract for the scoreboard: it loads a DiceGame, reports score picks to a ScoreBoardListener,
 * and exposes the view for each score type and row element plus the upper and lower section
 * headers and summaries.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import android.animation.Animator;
import android.view.View;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.enums.RowElement;

public interface ScoreBoard {
    void setScoreBoardListener(ScoreBoardListener scoreBoardListener);
    void loadGame(DiceGame game);
    void onNewGameLoaded();
    View getView(DiceGame.ScoreTypes type, RowElement rowElement);
    void setPendingScore(DiceGame.ScoreTypes type, int score);

    View getScoreBoardUpperSectionHeaderView();
    View getScoreBoardUpperSectionSummaryView();

    View getScoreBoardLowerSectionHeaderView();
    View getScoreBoardLowerSectionSummaryView();
    boolean isScrollable();
    /**
     * Scrolls to the given score type over the given time; the overload below also takes an
     * AnimatorListener for that scroll animation.
     */
    void scrollTo(DiceGame.ScoreTypes score, int duration);
    void scrollTo(DiceGame.ScoreTypes score, int time, Animator.AnimatorListener listener);
}
