/*
 * Buddy leaderboard for a community event. It supplies BUDDY as the type that the shared base
 * fragment fetches.
 */
package com.renvifen.core.community.fragments;

import com.renvifen.core.leaderboards.LeaderboardType;

public class CommunityEventBuddyLeaderboardFragment extends CommunityLeaderboardFragment {
    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.BUDDY;
    }
}
