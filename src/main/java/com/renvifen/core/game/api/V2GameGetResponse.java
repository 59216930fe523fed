/*
 * Holds the data returned when a game is fetched or updated: the game itself, its messages, and
 * any achievements, season progress, incentives, event rewards, stats and end-game reward context.
 * There are only getters, so every field keeps its default unless deserialization fills it.
 * Callers should treat any of the object fields as possibly null.
 */
package com.renvifen.core.game.api;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.Message;
import com.renvifen.core.stats.api.PVPStatsGetResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V2GameGetResponse
{
    private DiceGame game;
    private ArrayList<Message> messages;
    /**
     * The explicit null matches the default; it stays null when the response has no prompt.
     */
    private String prompt = null;
    /**
     * It reads as 0 when absent, which cannot be told apart from a real score of 0.
     */
    private int projectedScore;
    private List<AchievementWithProgressDto> completedAchievements;
    private int seasonProgress;
    private List<Prize> incentives;
    /**
     * Prize lists grouped under string keys; an absent field gives null, not an empty map.
     */
    private Map<String, List<Prize>> communityEventsPvPRewards;
    private PVPStatsGetResponse pvpStatistics;
    /**
     * Null when the response carries no end-game reward data.
     */
    private EndGameRewardContext endGameRewardContext;

    public DiceGame getGame()
    {
        return game;
    }

    public ArrayList<Message> getMessages()
    {
        return messages;
    }

    public int getProjectedScore()
    {
        return projectedScore;
    }

    public String getPrompt()
    {
        return prompt;
    }

    public List<AchievementWithProgressDto> getCompletedAchievements()
    {
        return completedAchievements;
    }

    public int getSeasonProgress()
    {
        return seasonProgress;
    }

    public List<Prize> getIncentives()
    {
        return incentives;
    }

    public Map<String, List<Prize>> getCommunityEventsPvPRewards()
    {
        return communityEventsPvPRewards;
    }

    public PVPStatsGetResponse getPvpStatistics()
    {
        return pvpStatistics;
    }

    public EndGameRewardContext getEndGameRewardContext() {
        return endGameRewardContext;
    }
}
