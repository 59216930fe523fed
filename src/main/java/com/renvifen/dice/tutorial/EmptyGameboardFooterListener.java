/*
 * Implements every footer callback as an empty method, so a board can hold a non-null footer
 * listener whose buttons do nothing; it can also be wrapped by DelegateGameboardFooterListener,
 * which then forwards into these no-ops.
 */
package com.renvifen.dice.tutorial;

import com.renvifen.core.game.controller.DialogType;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooterListener;

public class EmptyGameboardFooterListener implements GameBoardFooterListener {
    @Override
    public void onPlay() {

    }

    @Override
    public void onRoll() {

    }

    @Override
    public void onBonusRoll() {

    }

    @Override
    public void onBuyBonusRolls() {
    }

    @Override
    public void onDieToggled(int index, boolean isSelected) {
    }

    @Override
    public void showDialog(DialogType types) {
    }

    @Override
    public void onIncentivized() {
    }

    @Override
    public void onDoOver() {
    }

    @Override
    public void onTutorial() {
    }

}
