/*
 * Buddy leaderboard page: the inherited PvP leaderboard fetching with LeaderboardType.BUDDY, a
 * near-unbounded fetch size and challenge entries always enabled.
 */
package com.renvifen.core.achievements;

import android.os.Bundle;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

public class BuddiesLeaderboardFragment extends PvPLeaderboardFragment {
    public static String TAG = BuddiesLeaderboardFragment.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the parent's onCreate already sees this size.
        FETCH_SIZE = Integer.MAX_VALUE-1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.BUDDY;
    }

    @Override
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(boolean includeChallenge) {
        // Ignores the caller's flag and always requests the challenge-enabled provider.
        return super.getProvider(true);
    }
}
