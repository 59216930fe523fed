/*
 * Forwards every GameBoardFooterListener callback, with its arguments unchanged, to one listener
 * given at construction.
 */
package com.renvifen.dice.tutorial;

import com.renvifen.core.game.controller.DialogType;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooterListener;

/**
 * The class and its methods are not final, so a subclass can override a single callback to change
 * it while every other callback still reaches the wrapped listener.
 */
public class DelegateGameboardFooterListener implements GameBoardFooterListener {
    /**
     * Set once in the constructor and never replaced; nothing checks it for null, so a null target
     * fails only when the first callback arrives.
     */
    private final GameBoardFooterListener listener;

    public DelegateGameboardFooterListener(GameBoardFooterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlay() {
        listener.onPlay();
    }

    @Override
    public void onDieToggled(int index, boolean isSelected) {
        listener.onDieToggled(index, isSelected);
    }

    @Override
    public void onRoll() {
        listener.onRoll();
    }

    @Override
    public void onBuyBonusRolls() {
        listener.onBuyBonusRolls();
    }

    @Override
    public void showDialog(DialogType type) {
        listener.showDialog(type);
    }

    @Override
    public void onBonusRoll() {
        listener.onBonusRoll();
    }

    @Override
    public void onIncentivized() {
        listener.onIncentivized();
    }

    @Override
    public void onDoOver() {
        listener.onDoOver();
    }

    @Override
    public void onTutorial() {
        listener.onTutorial();
    }
}
