/*
 * Header contract: loads a DiceGame, exposes the player and opponent score views, and reports
 * avatar clicks to its listener.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import android.widget.TextView;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

public interface GameBoardHeader {
    void setListener(GameBoardHeaderListener listener);
    void loadGame(DiceGame game);
    TextView getPlayerScoreView();
    TextView getOpponentScoreView();
}
