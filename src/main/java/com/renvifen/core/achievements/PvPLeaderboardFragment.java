/*
 * Base for the XP leaderboard tabs: it fetches pages and nearby entries through
 * AchievementManager's static calls, sets the Facebook connect context, and refreshes on
 * achievement events. Subclasses only supply the leaderboard type.
 */
package com.renvifen.core.achievements;

import android.os.Bundle;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.widgets.Tabbed;

public abstract class PvPLeaderboardFragment extends LeaderboardFragment implements Tabbed {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so it replaces any value the parent sets there.
        fb_context = Enums.FbConnectContext.FB_XP_LEADERBOARD;

    }

    @Override
    protected void fetchEntries(LeaderboardType leaderboardType, long position, long fetchSize, LeaderboardListener listener) {
        AchievementManager.fetchLeaderBoardEntries(leaderboardType, position, fetchSize, listener);

    }

    @Override
    protected void fetchNearbyEntries(LeaderboardType leaderboardType, LeaderboardListener listener) {
        AchievementManager.fetchNearbyLeaderboardEntries(leaderboardType, listener);
    }

    /**
     * Any achievement change invalidates the loaded entries and fetches them again.
     */
    public void onEventMainThread(AchievementManager.AchievementEvent event) {
        invalidateAndRefresh();
    }
}
