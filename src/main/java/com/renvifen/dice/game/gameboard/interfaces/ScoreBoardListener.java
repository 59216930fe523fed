/*
 * Receives the score type a user clicked on the scoreboard.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

public interface ScoreBoardListener {
    void onScoreClicked(DiceGame.ScoreTypes score);
}
