/*
 * Points the generic season leaderboard at tournament season data. Both entry fetches go through
 * Tournaments with the season key, and the season shown falls back to the active season when no
 * key is set. The base class handles the bundle first, and then the connect context is overridden.
 */
package com.renvifen.core.tournaments.fragments;

import android.os.Bundle;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.SeasonLeaderboardFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentSeasonDto;

public abstract class TournamentSeasonLeaderboardFragment extends SeasonLeaderboardFragment
{
    @Override protected void onBundle(Bundle bundle, boolean fromLaunch, String action)
    {
        super.onBundle(bundle, fromLaunch, action);
        fb_context = Enums.FbConnectContext.FB_TOURNAMENTS_LOBBY_LEADERBOARD;
    }

    @Override
    protected void fetchEntries(LeaderboardType leaderboardType, long start, long fetchSize, LeaderboardListener leaderboardListener)
    {
        // Without a season key, no request is made and the listener is never called.
        if (seasonKey != null)
        {
            Tournaments.fetchSeasonLeaderboardEntries(seasonKey, leaderboardType, start, fetchSize, leaderboardListener);
        }
    }

    @Override
    protected void fetchNearbyEntries(LeaderboardType leaderboardType, long start, long fetchSize, LeaderboardListener aroundUserListener)
    {
        if (seasonKey != null)
        {
            Tournaments.fetchNearbySeasonLeaderboardEntries(seasonKey, leaderboardType, start, fetchSize, aroundUserListener);
        }
    }

    @Override protected TournamentSeasonDto getSeasonDto()
    {
        // A null key selects the active tournament season instead of a specific one.
        return seasonKey != null? Tournaments.getSeasonDto(seasonKey) : Tournaments.getActiveSeason();
    }
}
