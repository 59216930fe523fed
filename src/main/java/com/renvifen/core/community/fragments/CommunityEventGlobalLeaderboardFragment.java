/*
 * Global leaderboard for a community event. It supplies GLOBAL as the type that the shared base
 * fragment fetches.
 */
package com.renvifen.core.community.fragments;

import com.renvifen.core.leaderboards.LeaderboardType;

public class CommunityEventGlobalLeaderboardFragment extends CommunityLeaderboardFragment {

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.GLOBAL;
    }
}
