/*
 * Buddy leaderboard: uses the buddy leaderboard type and forces the challenge option on whenever
 * the base class asks for a row view provider.
 */
package com.renvifen.core.biggestwinner.fragments.leaderboard;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

public class BiggestWinnerBuddiesLeaderboardFragment extends BiggestWinnerLeaderboardFragment {
  @Override
  protected LeaderboardType getLeaderboardType() {
    return LeaderboardType.BUDDY;
  }

  @Override
  protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(boolean showChallenge) {
    // The caller's flag is ignored and true is always passed up, so buddy rows are built with
    // challenge enabled.
    return super.getProvider(true);
  }
}
