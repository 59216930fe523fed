/*
 * Builds the dice master season leaderboard tabs: global first, then buddies.
 */
package com.renvifen.core.dicemaster.fragments;

import com.renvifen.core.leaderboards.fragments.SeasonLeaderboardTabbedFragment;
import com.renvifen.core.shared.BaseFragment;

import java.util.ArrayList;

public class DmsSeasonLeaderboardTabbedFragment extends SeasonLeaderboardTabbedFragment
{
	@Override
	public void populateFragments()
	{
		mFragments = new ArrayList<BaseFragment>();
		mFragments.add(new DmsSeasonGlobalLeaderboardFragment());
		mFragments.add(new DmsSeasonBuddiesLeaderboardFragment());

		for(BaseFragment fragment : mFragments)
		{
			// Every tab gets the same Bundle object from this fragment, so all tabs see identical
			// extras.
			fragment.setArguments(getArguments());

		}
	}
}
