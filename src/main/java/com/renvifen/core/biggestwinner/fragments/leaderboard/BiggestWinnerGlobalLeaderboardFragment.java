/*
 * Global leaderboard: differs from the base only in returning the global leaderboard type.
 */
package com.renvifen.core.biggestwinner.fragments.leaderboard;

import com.renvifen.core.leaderboards.LeaderboardType;

public class BiggestWinnerGlobalLeaderboardFragment extends BiggestWinnerLeaderboardFragment {
  @Override
  protected LeaderboardType getLeaderboardType() {
    return LeaderboardType.GLOBAL;
  }
}
