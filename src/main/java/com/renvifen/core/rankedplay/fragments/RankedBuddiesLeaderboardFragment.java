/*
 * Ranked leaderboard page for buddies: it reports the BUDDY leaderboard type and always passes
 * false for showChallenge to the inherited row provider.
 */
package com.renvifen.core.rankedplay.fragments;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

public class RankedBuddiesLeaderboardFragment extends RankedLeaderboardFragment {

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.BUDDY;
    }

    @Override
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(boolean showChallenge) {
        // The caller's flag is ignored, so rows are built as if showChallenge were false.
        return super.getProvider(false);
    }

}
