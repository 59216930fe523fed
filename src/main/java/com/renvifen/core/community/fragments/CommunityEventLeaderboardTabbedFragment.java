/*
 * Two-tab leaderboard screen for a community event, with a global tab and a buddy tab. onCreate
 * builds both leaderboard fragments and passes them this fragment's arguments so each can read the
 * event key. It also prepares a selected and an unselected icon for each tab. onCreateView wires a
 * ViewPager to an adapter over those lists and links the tab indicator. List index equals tab
 * position throughout: 0 is global with the globe icon, and 1 is buddy with the buddies icon.
 */
package com.renvifen.core.community.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Res;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.IconFragmentPagerAdapter;
import com.renvifen.core.widgets.IconTitlePageIndicator;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class CommunityEventLeaderboardTabbedFragment extends BaseFragment implements Tabbed {
    List<CommunityLeaderboardFragment> mFragments;

    List<Drawable> selectedIcons;
    List<Drawable> unselectedIcons;
    private ViewPager mViewPager;

    IconTitlePageIndicator tabIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments = new ArrayList<CommunityLeaderboardFragment>();
        selectedIcons = new ArrayList<Drawable>();
        unselectedIcons = new ArrayList<Drawable>();

        mFragments.add(new CommunityEventGlobalLeaderboardFragment());
        mFragments.add(new CommunityEventBuddyLeaderboardFragment());

        // Each tab gets this fragment's arguments, from which CommunityLeaderboardFragment reads
        // the event key in onBundle.
        for (LeaderboardFragment fragment : mFragments) {
            fragment.setArguments(getArguments());
        }
        Drawable globeDrawable = Res.getDrawable(R.drawable.icon_globe);
        selectedIcons.add(globeDrawable);
        // The unselected icon is a new drawable from the same constant state. It is mutated so
        // that changes made to it do not show on the selected icon that shares that state.
        unselectedIcons.add(globeDrawable.getConstantState().newDrawable().mutate());
        Drawable buddiesDrawable = Res.getDrawable(R.drawable.icon_buddies);
        selectedIcons.add(buddiesDrawable);
        unselectedIcons.add(buddiesDrawable.getConstantState().newDrawable().mutate());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tournaments_tabbed_fragment, container, false);

        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // The child fragment manager is used because the tab fragments live inside this fragment.
        LeaderboardPagerAdapter adapter = new LeaderboardPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);

        tabIndicator = (IconTitlePageIndicator) root.findViewById(R.id.tabIndicator);
        // The indicator is linked after the pager already holds its adapter.
        tabIndicator.setViewPager(mViewPager);
        return root;
    }

    public class LeaderboardPagerAdapter extends IconFragmentPagerAdapter {
        public LeaderboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Drawable getSelectedDrawable(int i) {
            return selectedIcons.get(i);
        }

        @Override
        public Drawable getUnselectedDrawable(int i) {
            return unselectedIcons.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }


}
