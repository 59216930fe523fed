/*
 * Season leaderboard fragment that asks its parent class for the global leaderboard type.
 */
package com.renvifen.core.dicemaster.fragments;

import com.renvifen.core.leaderboards.LeaderboardType;

public class DmsSeasonGlobalLeaderboardFragment extends DmsSeasonLeaderboardFragment {

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.GLOBAL;
    }
}
