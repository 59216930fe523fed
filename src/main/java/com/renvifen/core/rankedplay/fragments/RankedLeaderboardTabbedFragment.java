/*
 * Two-tab pager holding a global and a buddy ranked leaderboard, each tab with a selected and an
 * unselected icon. onCreate builds the fragments and the icon lists in matching order.
 * onCreateView attaches a pager adapter that reads all of them by position, so index 0 is global
 * and index 1 is buddies in each of the three lists.
 */
package com.renvifen.core.rankedplay.fragments;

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

public class RankedLeaderboardTabbedFragment extends BaseFragment implements Tabbed {

    ViewPager mViewPager;
    IconTitlePageIndicator tabIndicator;

    /**
     * These are parallel lists; an entry added to one must go in at the same index in the others,
     * or the adapter pairs tabs with the wrong icons.
     */
    List<RankedLeaderboardFragment> mFragments;
    List<Drawable> selectedIcons;
    List<Drawable> unselectedIcons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments = new ArrayList<>();
        selectedIcons = new ArrayList<>();
        unselectedIcons = new ArrayList<>();


        mFragments.add(new RankedGlobalLeaderboardFragment());
        mFragments.add(new RankedBuddiesLeaderboardFragment());

        for (RankedLeaderboardFragment fragment : mFragments) {
            // Both tabs receive the same arguments object, and with it the same season.id extra.
            fragment.setArguments(getArguments());
        }

        Drawable drawable = Res.getDrawable(R.drawable.icon_globe);
        selectedIcons.add(drawable);
        // A new drawable from the constant state, once mutated, holds its own state, so tint or
        // alpha changes on the unselected icon leave the selected icon untouched.
        drawable = drawable.getConstantState().newDrawable();
        unselectedIcons.add(drawable.mutate());

        drawable = Res.getDrawable(R.drawable.icon_buddies);
        selectedIcons.add(drawable);
        drawable = drawable.getConstantState().newDrawable();
        unselectedIcons.add(drawable.mutate());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tournaments_tabbed_fragment, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        // The child fragment manager nests the tab fragments under this fragment.
        LeaderboardPagerAdapter mPagerAdapter = new LeaderboardPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        tabIndicator = (IconTitlePageIndicator) v.findViewById(R.id.tabIndicator);
        tabIndicator.setViewPager(mViewPager);

        return v;
    }

    public class LeaderboardPagerAdapter extends IconFragmentPagerAdapter {
        public LeaderboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Drawable getSelectedDrawable(int position) {
            return selectedIcons.get(position);
        }

        @Override
        public Drawable getUnselectedDrawable(int position) {
            return unselectedIcons.get(position);
        }

        @Override
        public int getCount() {
            // The tab count follows the fragment list, so the icon lists must be at least as long.
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in onCreate rather than creating new ones on each call.
            return mFragments.get(position);
        }
    }
}
