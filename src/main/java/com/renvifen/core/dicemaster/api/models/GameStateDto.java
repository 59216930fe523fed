/*
 * Read-only holder that pairs a dice game with its tower status; getStatus returns the towerStatus
 * field.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

public class GameStateDto {
    private DiceGame game;
    private TowerStatus towerStatus;

    public DiceGame getGame() {
        return game;
    }

    public TowerStatus getStatus() {
        return towerStatus;
    }
}
