/*
 * Holds the ordered game states returned after a turn and picks them by position: index 0 is the
 * intermediate state, index 1 the final one, and index 2, when present, the next one. The game
 * getters pass each picked game through MasterGameManager.setStatus, while the status getters
 * return the stored TowerStatus directly.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.dicemaster.api.models.GameStateDto;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;

import java.util.List;

public class DmsTurnPostResponse {

    private List<GameStateDto> states;
    private List<AchievementWithProgressDto> completedAchievements;

    public DiceGame getIntermediateGame(){
        return MasterGameManager.setStatus(getIntermediate().getGame());
    }

    public DiceGame getFinalGame(){
        return MasterGameManager.setStatus(getFinal().getGame());
    }

    /**
     * Returns null when fewer than three states came back.
     */
    public DiceGame getNextGame(){
        GameStateDto next = getNext();
        return next != null ?  MasterGameManager.setStatus(next.getGame()) : null;
    }

    /**
     * Needs a non-empty list. With three states this is the next game, and with two it is the
     * final one.
     */
    public DiceGame getLastGameInResponse(){
        return MasterGameManager.setStatus(this.states.get(this.states.size() - 1).getGame());
    }

    public TowerStatus getFinalStatus() {
        return getFinal().getStatus();
    }

    /**
     * Needs at least three states, because getNext returns null otherwise.
     */
    public TowerStatus getNextStatus() {
        return getNext().getStatus();
    }

    private GameStateDto getIntermediate(){
        return this.states.get(0);
    }

    private GameStateDto getFinal(){
        return this.states.get(1);
    }

    private GameStateDto getNext(){
        return this.states.size() >= 3 ? this.states.get(2) : null;
    }

    public List<AchievementWithProgressDto> getCompletedAchievements() {
        return completedAchievements;
    }

    public TowerStatus getIntermediateStatus() {
        return getIntermediate().getStatus();
    }

}
