/*
 * Leaderboard page bound to one season: the season id arrives in the fragment arguments, and
 * changing it clears the cached rows and fetches both the ranked page and the entries near the
 * user. No fetch is made while the id is null. Each recycled row gets the highest tier passed for
 * its score in that season.
 */
package com.renvifen.core.biggestwinner.fragments.leaderboard;

import android.os.Bundle;
import android.view.ViewGroup;

import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.views.BiggestWinnerLeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.dice.free.R;

abstract public class BiggestWinnerLeaderboardFragment extends LeaderboardFragment {

  /**
   * Null until a bundle with a season.id is received; every fetch depends on it.
   */
  protected String seasonId;

  @Override
  protected void onBundle(Bundle arguments, boolean afterLaunch, String action) {
    if (arguments != null) {
      // A missing bundle or a missing season.id key leaves the current season unchanged.
      setSeasonId(arguments.getString("season.id"));
    }
  }

  @Override
  protected void fetchEntries(LeaderboardType type, long offset, long count, LeaderboardListener listener) {
    // With no season yet the request is silently skipped and the listener is never called.
    if (seasonId != null) {
      BiggestWinner.fetchLeaderboardEntries(seasonId, type, offset, count, listener);
    }
  }

  @Override
  protected void fetchNearbyEntries(LeaderboardType type, LeaderboardListener listener) {
    if (seasonId != null) {
      BiggestWinner.fetchNearbyLeaderboardEntries(seasonId, type, listener);
    }
  }

  @Override
  protected int getEntryLayout() {
    return R.layout.view_list_row_biggestwinner_leaderboardentry;
  }

  private void setSeasonId(String seasonId) {
    // Returning on the same id stops repeated bundles from clearing the list and fetching it
    // again.
    if (seasonId == null ||seasonId.equals(this.seasonId)) {
      return;
    }
    this.seasonId = seasonId;
    // Both lists are emptied before fetching so rows from the old season are not shown mixed with
    // the new one.
    list.clear();
    nearbyList.clear();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    // The ranked page is requested from offset 1 with FETCH_SIZE rows, and the nearby entries
    // follow through their own listener.
    fetchEntries(getLeaderboardType(), 1, FETCH_SIZE, leaderboardListener);
    fetchNearbyEntries(getLeaderboardType(), aroundUserListener);
  }

  @Override
  protected void onPostRecycle(LeaderboardEntryView view, ViewGroup parent, LeaderboardEntry model) {
    if (view instanceof BiggestWinnerLeaderboardEntryView) {
      // If the season is not loaded the row keeps whatever tier it had; otherwise the long score
      // is narrowed to int before the tier lookup.
      SeasonAndProgress seasonAndProgress = BiggestWinner.getSeason(seasonId);
      if (seasonAndProgress != null) {
        ((BiggestWinnerLeaderboardEntryView) view).setTier(seasonAndProgress.getSeason().getLastPassedTier((int) model.getScore()));
      }
    }
  }

  /**
   * Left empty so this page subscribes to no events; fetching is driven only by the season id.
   */
  @Override
  protected void registerForEvents() {

  }

  @Override
  protected void unregisterForEvents() {

  }
}
