/*
 * Season leaderboard fragment that asks its parent class for the buddy leaderboard type.
 */
package com.renvifen.core.dicemaster.fragments;

import com.renvifen.core.leaderboards.LeaderboardType;

public class DmsSeasonBuddiesLeaderboardFragment extends DmsSeasonLeaderboardFragment {

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.BUDDY;
    }
}
