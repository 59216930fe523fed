/*
 * Builds a swipeable tab screen of four or five child pages: vanity frames, vanity dice,
 * achievements, a leaderboard pair and, when aid requests are enabled and Facebook is
 * authenticated, an aid inbox. onRootCreated fills three parallel lists (fragments, selected
 * icons, unselected icons) in the same order, and the anonymous pager adapter reads all three by
 * position. The starting page comes from saved state or arguments under "pageIndex", else the
 * achievements page. Selecting a page opens its FtueManager screen, an event-bus event jumps to
 * the leaderboard page, and back presses go to whichever page is showing.
 */
package com.renvifen.core.achievements;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.stats.ui.views.stats.StatsHeaderView;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.vanitydice.ui.fragments.VanityDiceFragment;
import com.renvifen.core.vanity.vanityframes.ui.fragments.VanityFramesFragment;
import com.renvifen.core.widgets.IconFragmentPagerAdapter;
import com.renvifen.core.widgets.IconTitlePageIndicator;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class AwardsTabbedFragment extends BaseFragment implements Tabbed {
    public static String TAG = AwardsTabbedFragment.class.getCanonicalName();

    /**
     * Kept parallel to selectedIcons and unselectedIcons, so index i in each belongs to page i;
     * instantiateItem overwrites entries with the fragment the child manager actually uses.
     */
    List<BaseFragment> mFragments;
    ViewPager mViewPager;
    IconTitlePageIndicator tabIndicator;

    List<Drawable> selectedIcons;
    List<Drawable> unselectedIcons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_awards_tabbed, container, false);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        tabIndicator = (IconTitlePageIndicator) root.findViewById(R.id.tabIndicator);
        return root;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so onEvent only runs while mViewPager
        // exists.
        Application.getEventBus().register(this);

        mFragments = new ArrayList<>();
        selectedIcons = new ArrayList<>();
        unselectedIcons = new ArrayList<>();


        // The add order fixes the page indexes used below: 2 is achievements, the default page,
        // and 3 is the leaderboard pair that onEvent jumps to.
        mFragments.add(new VanityFramesFragment());
        Drawable drawable = Res.getDrawable(R.drawable.icon_vanity_frame);
        selectedIcons.add(drawable);
        // newDrawable().mutate() gives the unselected icon its own drawable state, so restyling it
        // cannot change the selected icon it was copied from.
        unselectedIcons.add(drawable.getConstantState().newDrawable().mutate());

        mFragments.add(new VanityDiceFragment());
        drawable = Res.getDrawable(R.drawable.icon_vanity_dice);
        selectedIcons.add(drawable);
        unselectedIcons.add(drawable.getConstantState().newDrawable().mutate());

        mFragments.add(new AchievementsFragment());
        drawable = Res.getDrawable(R.drawable.icon_awards);
        selectedIcons.add(drawable);
        unselectedIcons.add(drawable.getConstantState().newDrawable().mutate());

        mFragments.add(new LeaderboardPairFragment());
        drawable = Res.getDrawable(R.drawable.icon_leaderboard);
        selectedIcons.add(drawable);
        unselectedIcons.add(drawable.getConstantState().newDrawable().mutate());

        // Both conditions must hold for the inbox to become a fifth page; otherwise the pager has
        // four.
        if (Settings.getMutableBoolean(R.bool.aid_requesting_enabled) && FacebookHelper.getInstance().isAuthenticated()) {
            mFragments.add(new AidInboxFragment().withSurfacedFrom(AidInboxFragment.SurfacedFrom.MAIN_MENU));
            drawable = Res.getDrawable(R.drawable.ab_inbox);
            selectedIcons.add(drawable);
            unselectedIcons.add(drawable.getConstantState().newDrawable().mutate());
        }

        // Every child page receives this fragment's arguments, not only the page they may be aimed
        // at.
        if (getArguments() != null) {
            for (BaseFragment f : mFragments) {
                f.addArguments(getArguments());
            }
        }

        FragmentPagerAdapter adapter = new IconFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Drawable getSelectedDrawable(int position) {
                return selectedIcons.get(position);
            }

            @Override
            public Drawable getUnselectedDrawable(int position) {
                return unselectedIcons.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the child FragmentManager can hand back a restored fragment
                // instead of the one built above; storing it keeps onPageSelected and
                // onBackPressed working on the fragment actually on screen.
                BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
                mFragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        // Keeps every other page alive offscreen: with five pages the limit is 4, with four it is
        // 3, so no page is torn down while swiping.
        mViewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Only the frames, dice and achievements pages have an FtueManager screen; the
                // leaderboard and inbox pages open nothing.
                final BaseFragment fragment = mFragments.get(i);
                if (fragment instanceof VanityFramesFragment) {
                    FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.VANITY_FRAMES);
                } else if (fragment instanceof VanityDiceFragment) {
                    FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.VANITY_DICE);
                } else if (fragment instanceof AchievementsFragment) {
                    FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.ACHIEVEMENTS);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabIndicator.setViewPager(mViewPager);

        // Saved state wins over arguments, so after recreation the last viewed page is restored
        // rather than the one requested at launch.
        final Bundle stateBundle = savedInstanceState != null ? savedInstanceState : getArguments();
        // Posting delays the page change until the pager has processed its new adapter; with no
        // "pageIndex" key it falls back to index 2, the achievements page.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (stateBundle != null && stateBundle.containsKey("pageIndex")) {
                    mViewPager.setCurrentItem(stateBundle.getInt("pageIndex", 0));
                } else {
                    mViewPager.setCurrentItem(2); // achievements is default
                }
            }
        });

        // Requested on every view creation, whichever page the posted setCurrentItem then selects.
        FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.ACHIEVEMENTS);
    }

    @Override
    public void onResume() {
        super.onResume();
        VanityItemManager.showQueuedVanityDiceUnlockMoments(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mViewPager != null) {
            // Written under the same "pageIndex" key that the posted runnable reads back.
            outState.putInt("pageIndex", mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Application.getEventBus().unregister(this);
    }

    public void onEvent(StatsHeaderView.ScrollToLeaderboardEvent event) {
        // Smooth-scrolls to index 3, the leaderboard pair in the add order.
        mViewPager.setCurrentItem(3, true);
    }

    @Override
    public boolean onBackPressed() {
        // Returns the current page's own answer to whether it handled back.
        return mFragments.get(mViewPager.getCurrentItem()).onBackPressed();
    }
}
