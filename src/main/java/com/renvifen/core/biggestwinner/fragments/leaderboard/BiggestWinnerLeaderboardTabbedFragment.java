/*
 * Two-tab screen holding the global and buddy leaderboards for the season given in this fragment's
 * arguments. Both pages and their titles are built once in onCreate, and the pager adapter reads
 * those lists by position, so the two lists must stay the same length and in matching order. The
 * title indicator is bound to the pager and given the default font.
 */
package com.renvifen.core.biggestwinner.fragments.leaderboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.utils.FontViewUtils;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class BiggestWinnerLeaderboardTabbedFragment extends BaseFragment implements Tabbed {

  /**
   * Index i here pairs with index i in mTitles; adding a page means adding a title at the same
   * position.
   */
  List<BiggestWinnerLeaderboardFragment> mFragments;
  List<String> mTitles;
  ViewPager mViewPager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFragments = new ArrayList<BiggestWinnerLeaderboardFragment>();
    mTitles = new ArrayList<String>();
    mFragments.add(new BiggestWinnerGlobalLeaderboardFragment());
    mFragments.add(new BiggestWinnerBuddiesLeaderboardFragment());
    for (BiggestWinnerLeaderboardFragment fragment : mFragments) {
      // Both pages get the same arguments, so each reads the same season.id and loads the same
      // season.
      fragment.setArguments(getArguments());
    }
    // Titles are capitalized per word using the resource strings for global and buddies.
    mTitles.add(Res.capsString(R.string.global_leaderboard, FontViewUtils.CAPS_WORDS));
    mTitles.add(Res.capsString(R.string.buddies_leaderboard, FontViewUtils.CAPS_WORDS));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.tournaments_tabbed_fragment, container, false);
    mViewPager = (ViewPager) root.findViewById(R.id.pager);
    // The child fragment manager is used because the pages live inside this fragment rather than
    // the activity.
    LeaderboardPagerAdapter adapter = new LeaderboardPagerAdapter(getChildFragmentManager());
    mViewPager.setAdapter(adapter);
    TitlePageIndicator titleIndicator = (TitlePageIndicator) root.findViewById(R.id.titles);
    titleIndicator.setViewPager(mViewPager);
    titleIndicator.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
    return root;
  }

  public class LeaderboardPagerAdapter extends FragmentStatePagerAdapter {

    public LeaderboardPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // The page count comes from mFragments; mTitles must have at least as many entries or
      // getPageTitle throws.
      return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      // The pre-built instances from onCreate are returned rather than new ones, so the arguments
      // set there are the ones the pages see.
      return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mTitles.get(position);
    }
  }

}
