/*
 * Abstract base fragment that shows child fragments as swipeable pages under an icon tab strip. In
 * onCreate the subclass fills mFragments, and then two parallel icon lists are built. onCreateView
 * wires a LeaderboardPagerAdapter over those lists to the ViewPager and the indicator. The adapter
 * takes its page count and pages from mFragments and looks up icons by the same position.
 * Subclasses must therefore list fragments in icon order, and only the first two positions have
 * icons.
 */
package com.renvifen.core.leaderboards.fragments;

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

public abstract class SeasonLeaderboardTabbedFragment extends BaseFragment implements Tabbed
{

    protected List<BaseFragment> mFragments;
    protected ViewPager mViewPager;

    List<Drawable> selectedIcons;
    List<Drawable> unselectedIcons;
    IconTitlePageIndicator tabIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before onCreateView, because the adapter's getCount and getItem read
        // mFragments; the subclass has to leave it non-null here.
        this.populateFragments();
        populateIcons();
    }

    public void populateIcons()
    {
        // Index 0 is the globe tab and index 1 the buddies tab; the two lists stay the same length
        // and order.
        selectedIcons = new ArrayList<Drawable>();
        unselectedIcons = new ArrayList<Drawable>();

        Drawable drawable = Res.getDrawable(R.drawable.icon_globe);
        selectedIcons.add(drawable);
        // A fresh instance from the constant state, then mutated, no longer shares state with the
        // selected drawable, so later changes to it such as alpha or color filters do not alter
        // the selected icon.
        unselectedIcons.add(drawable.getConstantState().newDrawable().mutate());

        drawable = Res.getDrawable(R.drawable.icon_buddies);
        selectedIcons.add(drawable);
        unselectedIcons.add(drawable.getConstantState().newDrawable().mutate());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tournaments_tabbed_fragment, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the pages nested fragments owned by this fragment and
        // tied to its lifecycle.
        LeaderboardPagerAdapter adapter = new LeaderboardPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);

        tabIndicator = (IconTitlePageIndicator) view.findViewById(R.id.tabIndicator);
        tabIndicator.setViewPager(mViewPager);

        return view;
    }

    public abstract void populateFragments();

    public class LeaderboardPagerAdapter extends IconFragmentPagerAdapter
    {

        public LeaderboardPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Drawable getSelectedDrawable(int i)
        {
            // Position i here matches mFragments position i; i of 2 or more throws
            // IndexOutOfBoundsException.
            return selectedIcons.get(i);
        }

        @Override
        public Drawable getUnselectedDrawable(int i)
        {
            return unselectedIcons.get(i);
        }

        @Override
        public int getCount()
        {
            return SeasonLeaderboardTabbedFragment.this.mFragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return SeasonLeaderboardTabbedFragment.this.mFragments.get(position);
        }
    }
}
