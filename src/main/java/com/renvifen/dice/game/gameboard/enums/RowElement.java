/*
 * Picks which part of a scoreboard row ScoreBoard.getView returns, or the whole row.
 */
package com.renvifen.dice.game.gameboard.enums;

public enum RowElement {
    DESCRIPTION,
    USER_SCORE,
    OPPONENT_SCORE,
    WHOLE_ROW;
}
