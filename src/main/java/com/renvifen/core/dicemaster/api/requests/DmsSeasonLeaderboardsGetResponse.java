package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.leaderboards.api.SeasonLeaderboardsGetResponse;

/**
 * Adds nothing to SeasonLeaderboardsGetResponse and only gives the season leaderboard call its own
 * type.
 */
public class DmsSeasonLeaderboardsGetResponse extends SeasonLeaderboardsGetResponse{

}
