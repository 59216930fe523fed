package com.renvifen.core.game.controller;

/**
 * Enum for types of dialog to present to user during game flow
 */
public enum DialogType {
    /**
     * Plain constants with no text or data of their own.
     */
    GAME_OVER,
    CONFIRM_REMATCH,
    CONFIRM_FORFEIT,
    CONFIRM_CHALLENGE,
    FORFEIT_WRONG_TURN,
    ALL_DICE_SELECTED,
    NO_SCORE_SELECTED
}
