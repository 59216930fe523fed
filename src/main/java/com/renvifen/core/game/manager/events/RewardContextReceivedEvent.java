/*
 * An event that wraps one EndGameRewardContext, set in the constructor and exposed only through a
 * getter with no setter.
 */
package com.renvifen.core.game.manager.events;

import com.renvifen.core.game.api.EndGameRewardContext;

public class RewardContextReceivedEvent {

    private EndGameRewardContext rewardContext;

    public RewardContextReceivedEvent(EndGameRewardContext rewardContext) {
        this.rewardContext = rewardContext;
    }

    public EndGameRewardContext getRewardContext() {
        return rewardContext;
    }
}
