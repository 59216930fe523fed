/*
 * Fixes the inherited Sit and Go leaderboard to the GLOBAL type for all of its fetches.
 */
package com.renvifen.core.sitandgo.ui.fragments;

import com.renvifen.core.leaderboards.LeaderboardType;

public class SngTournamentsGlobalLeaderboardsFragment extends SngTournamentLeaderboardFragment {

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.GLOBAL;
    }

}
