/*
 * Tournament leaderboard of the GLOBAL type; fetching, invites and the enter button come from the
 * base class.
 */
package com.renvifen.core.tournaments.fragments;

import com.renvifen.core.leaderboards.LeaderboardType;

public class TournamentsGlobalLeaderboardsFragment extends TournamentLeaderboardFragment
{
    @Override protected LeaderboardType getLeaderboardType()
    {
        return LeaderboardType.GLOBAL;
    }
}
