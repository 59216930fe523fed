/*
 * Callback for a posted turn, do-over, forfeit or decline, using parsed game objects.
 */
package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.stats.api.PVPStatsGetResponse;

import java.util.List;
import java.util.Map;

public interface ApiTurnPostListener {
    /**
     * Receives the updated game and any end-of-turn extras from the server; the game may be null
     * if the response data carried none.
     */
    void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> completedAchievements,
                      Map<String, List<Prize>> communityEventRewards,
                      PVPStatsGetResponse pvpStatistics,
                      EndGameRewardContext endGameRewardContext);

    void onFailure(FailureReason failureReason);
    /**
     * Called when the server reports HTTP 409 or error code 666 and also sends the server's
     * current copy of the game.
     */
    void onConflict(DiceGame game, FailureReason failureReason);
}
