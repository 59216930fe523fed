/*
 * Global leaderboard page: inherited PvP leaderboard behaviour with LeaderboardType.GLOBAL.
 */
package com.renvifen.core.achievements;

import com.renvifen.core.leaderboards.LeaderboardType;

public class GlobalLeaderboardFragment extends PvPLeaderboardFragment {
    public static String TAG = GlobalLeaderboardFragment.class.getCanonicalName();

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.GLOBAL;
    }
}
