/*
 * Carries a game and its tower status. Each getGame call passes the stored game through
 * MasterGameManager.setStatus before returning it, and the resurrect and rewind replies inherit
 * this behaviour.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;

public class DmsGetGameResponse{

    private DiceGame game;
    private TowerStatus towerStatus;

    public DiceGame getGame() {
        return MasterGameManager.setStatus(game);
    }

    public TowerStatus getTowerStatus() {
        return towerStatus;
    }
}
