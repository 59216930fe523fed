/*
 * Callbacks the footer raises for rolls, bonus and do-over choices, purchases, play, tutorial,
 * dialogs, and die toggles carrying the die index and lock state.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import com.renvifen.core.game.controller.DialogType;

public interface GameBoardFooterListener {
    void showDialog(DialogType type);
    void onRoll();
    void onBonusRoll();
    void onIncentivized();
    void onDoOver();
    void onDieToggled(int index, boolean lockState);
    void onBuyBonusRolls();
    void onPlay();
    void onTutorial();

}
