/*
 * Reasons a game was not created, each paired with an integer code from 0 to 5.
 */
package com.renvifen.core.game.manager.enums;

public enum GameNotCreatedReason {
    UNKNOWN(0),
    USER_NOT_FOUND(1),
    DUPLICATE(2),
    DOESNT_HAVE_GAME(3),
    WAITING_FOR_OPPONENT(4),
    NETWORK_ERROR(5);

    private int value;

    GameNotCreatedReason(int value) {
        this.value = value;
    }
}
