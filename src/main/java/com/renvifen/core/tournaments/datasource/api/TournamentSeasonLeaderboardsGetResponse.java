/*
 * Tournament name for the season leaderboard response that adds nothing to its parent and only
 * gives it its own type.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.leaderboards.api.SeasonLeaderboardsGetResponse;

public class TournamentSeasonLeaderboardsGetResponse extends SeasonLeaderboardsGetResponse {
    public TournamentSeasonLeaderboardsGetResponse() {
        super();
    }
}
