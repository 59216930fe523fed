/*
 * Carries the reply to a do-over: the updated game, the tower status and the achievements it
 * completed. Unlike the list responses in this package, getCompletedAchievements returns the field
 * as it is, so it may be null.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;

import java.util.List;

public class DmsDoOverPostResponse {

    private List<AchievementWithProgressDto> completedAchievements;

    private DiceGame game;

    private TowerStatus towerStatus;

    public List<AchievementWithProgressDto> getCompletedAchievements() {
        return completedAchievements;
    }

    public DiceGame getGame() {
        return game;
    }

    public TowerStatus getTowerStatus() {
        return towerStatus;
    }
}
