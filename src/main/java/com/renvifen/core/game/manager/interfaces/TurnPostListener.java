/*
 * Callback for a posted turn that passes the raw response string instead of a parsed game,
 * together with achievements, event rewards, PvP stats and reward context.
 */
package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.stats.api.PVPStatsGetResponse;

import java.util.List;
import java.util.Map;

public interface TurnPostListener {
    void onTurnPosted(String response,
                      List<AchievementWithProgressDto> completedAchievements,
                      Map<String, List<Prize>> communityEventRewards,
                      PVPStatsGetResponse pvpStatistics,
                      EndGameRewardContext endGameRewardContext);
    void onFailure(FailureReason failureReason);
    /**
     * Receives the raw response body when the server reports a conflict.
     */
    void onConflict(String response);
}
