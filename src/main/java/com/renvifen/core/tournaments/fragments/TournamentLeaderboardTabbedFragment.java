/*
 * Hosts the global and buddies leaderboards of one tournament as two pages in a ViewPager, with an
 * icon tab strip. onCreate reads the tournament id from the arguments, builds both page fragments
 * with it, and fills the two icon lists. onCreateView attaches the pager adapter to both the pager
 * and the indicator. The adapter reads the fragments and the icons by the same position.
 */
package com.renvifen.core.tournaments.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.IconFragmentPagerAdapter;
import com.renvifen.core.widgets.IconTitlePageIndicator;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class TournamentLeaderboardTabbedFragment extends BaseFragment implements Tabbed
{
    List<Drawable> selectedIcons;
    List<Drawable> unselectedIcons;
    List<TournamentLeaderboardFragment> mFragments;
    ViewPager mViewPager;
    IconTitlePageIndicator tabIndicator;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mFragments = new ArrayList<>();
        selectedIcons = new ArrayList<>();
        unselectedIcons = new ArrayList<>();
        // Arguments are required here, and both pages receive the same id through
        // withTournamentId.
        id = getArguments().getString("tournament.id");
        mFragments.add(new TournamentsGlobalLeaderboardsFragment().withTournamentId(id));
        mFragments.add(new TournamentsBuddiesLeaderboardsFragment().withTournamentId(id));


        // Icons are added in the same order as the fragments, because the adapter uses one
        // position to index all three lists.
        Drawable unselected;

        unselected = Res.getDrawable(R.drawable.icon_globe);
        selectedIcons.add(unselected);
        // The unselected icon is a separate mutated copy made from the constant state. Changing
        // its state, such as tint or alpha, therefore does not also change the selected icon
        // loaded from the same resource.
        unselectedIcons.add(unselected.getConstantState().newDrawable().mutate());
        unselected = Res.getDrawable(R.drawable.icon_buddies);
        selectedIcons.add(unselected);
        unselectedIcons.add(unselected.getConstantState().newDrawable().mutate());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.tournaments_tabbed_fragment, container, false);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        TournamentLeaderboardTabbedFragment.LeaderboardPagerAdapter adapter = new TournamentLeaderboardTabbedFragment.LeaderboardPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        tabIndicator = (IconTitlePageIndicator) root.findViewById(R.id.tabIndicator);
        tabIndicator.setViewPager(mViewPager);
        return root;
    }

    public class LeaderboardPagerAdapter extends IconFragmentPagerAdapter
    {
        public LeaderboardPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public Drawable getSelectedDrawable(int i)
        {
            return selectedIcons.get(i);
        }

        public Drawable getUnselectedDrawable(int i)
        {
            return unselectedIcons.get(i);
        }

        @Override
        public int getCount()
        {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragments.get(position);
        }
    }
}
