/*
 * Season leaderboard of the GLOBAL type; all other behaviour comes from the tournament season base
 * class.
 */
package com.renvifen.core.tournaments.fragments;

import com.renvifen.core.leaderboards.LeaderboardType;

public class TournamentSeasonGlobalLeaderboardFragment extends TournamentSeasonLeaderboardFragment
{
    @Override
    protected LeaderboardType getLeaderboardType()
    {
        return LeaderboardType.GLOBAL;
    }
}
