/*
 * Season leaderboard of the BUDDY type that always builds its rows from the base provider with
 * showChallenge set to true, whatever value the caller passes.
 */
package com.renvifen.core.tournaments.fragments;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.tournaments.views.SeasonLeaderboardEntryView;

public class TournamentSeasonBuddiesLeaderboardFragment extends TournamentSeasonLeaderboardFragment
{
    @Override
    protected LeaderboardType getLeaderboardType()
    {
        return LeaderboardType.BUDDY;
    }

    @Override
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends SeasonLeaderboardEntryView> getProvider(boolean showChallenge)
    {
        return super.getProvider(true);
    }
}
