/*
 * Base for ranked leaderboard pages that ties the inherited leaderboard list to one ranked season.
 * The season id arrives as the season.id extra in onBundle and passes through setSeasonId. That
 * method resets both lists and starts a first-page fetch and a nearby-player fetch from
 * RankedPlayManager. Both fetch hooks do nothing until an id is set. Subclasses choose the
 * leaderboard type, and each recycled row gets its tier from the active season.
 */
package com.renvifen.core.rankedplay.fragments;

import android.os.Bundle;
import android.view.ViewGroup;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.rankedplay.views.RankedLeaderboardEntryView;
import com.renvifen.dice.free.R;

public abstract class RankedLeaderboardFragment extends LeaderboardFragment {
    protected String seasonId;

    @Override
    protected void onBundle(Bundle extras, boolean isNewBundle, String action) {
        // Without extras no season is set, so the fetch hooks stay idle.
        if (extras != null) {
            String seasonId = extras.getString("season.id");
            setSeasonId(seasonId);
        }

        // This Facebook context is set whether or not extras were present.
        fb_context = Enums.FbConnectContext.FB_DICE_DUEL_LOBBY_LEADERBOARD;
    }

    @Override
    protected void fetchEntries(LeaderboardType type, long start, long fetchSize, LeaderboardListener leaderboardListener) {
        // Fetches requested before a season id is known are dropped, not queued, and the listener
        // is never called.
        if (seasonId != null) {
            RankedPlayManager.getInstance().fetchLeaderboardEntries(seasonId, type, start, fetchSize, leaderboardListener);
        }
    }

    @Override
    protected void fetchNearbyEntries(LeaderboardType type, LeaderboardListener leaderboardListener) {
        if (seasonId != null) {
            RankedPlayManager.getInstance().fetchNearbyLeaderboardEntries(seasonId, type, leaderboardListener);
        }
    }

    @Override
    protected void registerForEvents() {
    }

    @Override
    protected void unregisterForEvents() {
    }

    @Override
    protected int getEntryLayout() {
        return R.layout.view_list_row_ranked_leaderboardentry;
    }

    protected void setSeasonId(String seasonId) {
        // A null or unchanged id is ignored, so a repeated bundle neither clears the list nor
        // refetches.
        if (seasonId != null && !seasonId.equals(this.seasonId)) {
            this.seasonId = seasonId;
            // Both lists are emptied and the adapter is notified before fetching, so rows from the
            // old season are not shown beside rows from the new one.
            list.clear();
            nearbyList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Entries are requested from position 1 with the inherited FETCH_SIZE; nearby entries
            // go to the separate aroundUserListener.
            fetchEntries(getLeaderboardType(), 1, FETCH_SIZE, leaderboardListener);
            fetchNearbyEntries(getLeaderboardType(), aroundUserListener);
        }
    }

    @Override
    protected void onPostRecycle(LeaderboardEntryView view, ViewGroup parent, LeaderboardEntry item) {
        if (view instanceof RankedLeaderboardEntryView) {
            // The tier comes from the active season, not the one named by seasonId, and setTier is
            // skipped when there is no active season.
            SeasonWrapper season = RankedPlayManager.getInstance().getActiveSeason();
            if (season != null) {
                ((RankedLeaderboardEntryView) view).setTier(season.getSeason().getTierAndLevel(item.getPlayer().getRankedPlayRank()));
            }
        }
    }

}
