/*
 * Supplies the two season leaderboard pages, global then buddies, to the base tabbed fragment.
 */
package com.renvifen.core.tournaments.fragments;

import com.renvifen.core.leaderboards.fragments.SeasonLeaderboardTabbedFragment;
import com.renvifen.core.shared.BaseFragment;

import java.util.ArrayList;

public class TournamentSeasonLeaderboardTabbedFragment extends SeasonLeaderboardTabbedFragment
{
    @Override public void populateFragments()
    {
        mFragments = new ArrayList<>();
        mFragments.add(new TournamentSeasonGlobalLeaderboardFragment());
        mFragments.add(new TournamentSeasonBuddiesLeaderboardFragment());
        for (BaseFragment fragment : mFragments)
        {
            // Both pages share this fragment's own arguments Bundle object, so they read the same
            // values.
            fragment.setArguments(getArguments());
        }
    }
}
