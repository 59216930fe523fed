/*
 * Defines the events that GameController sends to the screen that shows a game. These cover
 * posting results for turns and do-overs, failures and expiry, loading the same game again versus
 * switching to a new one, and sending a phantom invite. Every call is made only when callbacks are
 * set.
 */
package com.renvifen.core.game.controller;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.stats.api.PVPStatsGetResponse;

import java.util.List;
import java.util.Map;

public interface GameControllerCallbacks
{
    void onTurnPosted(List<AchievementWithProgressDto> completedAchievements, Map<String, List<Prize>> pvpRewards, PVPStatsGetResponse pvpStatistics, EndGameRewardContext rewardContext);

    /**
     * bonusRollReward is null unless claimables were requested and a DoOver reward was found.
     */
    void onDoOverPosted(String gameId, UnclaimedReward bonusRollReward);

    void onGameLoaded(DiceGame game);

    void onTurnPostFailure(FailureReason reason);

    /**
     * oldGame is null on the first load.
     */
    void onNewGameLoaded(DiceGame oldGame, DiceGame newGame);

    void onGameExpired();

    void onPhantomInviteSent();
}
