/*
 * Tabbed lobby screen: a ViewPager with two pages, the events submenu and the standings, each with
 * selected and unselected tab icons. It also shows an optional ad banner and action-bar badges for
 * bonus rolls and, when the new currency is on, diamond dice. onCreate fills parallel lists that
 * the pager adapter reads by index, onCreateView wires the pager and tab indicator, and
 * onRootCreated places the banner. While resumed, the fragment listens on the event bus for
 * inventory changes and invalidates the options menu so the badge counts are redrawn.
 */
package com.renvifen.core.lobby.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.IconFragmentPagerAdapter;
import com.renvifen.core.widgets.IconTitlePageIndicator;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class LobbyFragment extends BaseFragment implements Tabbed {

    /**
     * Bundle key for the starting tab, made of the canonical class name plus ".page_index";
     * onBundle reads it.
     */
    public static final String PAGE_INDEX = LobbyFragment.class.getCanonicalName() + ".page_index";
    ViewPager mViewPager;
    /**
     * mFragments, selectedIcons and unselectedIcons are parallel: index i of each belongs to the
     * same tab, so a new tab needs an entry in all three.
     */
    List<BaseFragment> mFragments;
    List<String> mTitles;
    List<Drawable> selectedIcons;
    List<Drawable> unselectedIcons;
    private AdBanner adBanner;
    private FrameLayout adBannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mFragments = new ArrayList<BaseFragment>();
        mTitles = new ArrayList<String>();
        selectedIcons = new ArrayList<Drawable>();
        unselectedIcons = new ArrayList<Drawable>();

        mFragments.add(new EventsSubmenuFragment());
        Drawable eventsDrawable = Res.getDrawable(R.drawable.icon_events);
        selectedIcons.add(eventsDrawable);
        // Drawables from one resource share constant state, so the unselected icon is a mutated
        // copy; changes to it then leave the selected icon untouched.
        unselectedIcons.add(eventsDrawable.getConstantState().newDrawable().mutate());

        mFragments.add(new StandingsFragment());
        Drawable prizesDrawable = Res.getDrawable(R.drawable.icon_prizes_collect);
        selectedIcons.add(prizesDrawable);
        unselectedIcons.add(prizesDrawable.getConstantState().newDrawable().mutate());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_event_lobby_tabbed, container, false);
        FragmentPagerAdapter pagerAdapter = new IconFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Drawable getSelectedDrawable(int i) {
                return selectedIcons.get(i);
            }

            @Override
            public Drawable getUnselectedDrawable(int i) {
                return unselectedIcons.get(i);
            }
        };
        mViewPager = (ViewPager)root.findViewById(R.id.pager);
        // With two pages the limit is 1, which keeps both tab fragments alive instead of
        // recreating them when swiping.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        mViewPager.setAdapter(pagerAdapter);
        IconTitlePageIndicator titleIndicator = (IconTitlePageIndicator)root.findViewById(R.id.tabIndicator);
        titleIndicator.setViewPager(mViewPager);
        return root;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);

        adBannerContainer = (FrameLayout) root.findViewById(R.id.ad_banner_container);
        // Hidden until a banner actually loads, so no empty space shows when ads are off or fail.
        adBannerContainer.setVisibility(View.GONE);
        if (AdManager.adsEnabled()) {
            AdManager.placeBanner(getActivity(), adBannerContainer, new BannerListener() {
                @Override
                public void onBannerPlaced(AdBanner banner) {
                    // Wraps the placed banner so that destroying it in onDestroyView also hides
                    // the container.
                    adBanner = new AdBanner() {
                        @Override
                        public void destroy() {
                            banner.destroy();
                            adBannerContainer.setVisibility(View.GONE);
                        }
                    };
                }

                @Override
                public void onBannerLoaded() {
                    adBannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    adBannerContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //set up the menuitem for bonus rolls menu
        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            bonusRolls.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so
            // the listener forwards the item to the activity.
            bonusRolls.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onOptionsItemSelected(bonusRolls);
                }
            });
        }

        if (InventoryManager.isNewCurrencyEnabled()) {
            //set up the menuItem for diamond dice menu
            final MenuItem diamondDice = menu.findItem(R.id.menu_diamond);
            if (diamondDice != null) {
                diamondDice.setVisible(true);
                diamondDice.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                View diamondDiceRoot = diamondDice.getActionView();
                if (diamondDiceRoot != null) {
                    TextView diamondDiceVal = (TextView) diamondDiceRoot.findViewById(R.id.ab_badge_text);
                    // The count is read when the menu is created; an InventoryEvent invalidates
                    // the menu, which rebuilds it and refreshes this value.
                    diamondDiceVal.setText("" + InventoryManager.getQuantity(CommodityKey.DiamondDice));
                }
                diamondDice.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onOptionsItemSelected(diamondDice);
                    }
                });
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            View bonusRollsView = bonusRolls.getActionView();
            if (bonusRollsView != null) {
                TextView badgeText = (TextView)bonusRollsView.findViewById(R.id.ab_badge_text);
                // Refreshed each time the menu is prepared, so it shows the current bonus roll
                // quantity.
                badgeText.setText("" + InventoryManager.getQuantity(CommodityKey.BonusRolls));
                updateSpecialOfferBannerState(bonusRollsView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so inventory changes while paused do not
        // touch the menu.
        Application.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        Application.getEventBus().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(InventoryEvent inventoryEvent) {
        try {
            // If getCheckedActivity throws FragmentException, the event is dropped and the menu is
            // not refreshed.
            getCheckedActivity().invalidateOptionsMenu();
        } catch (FragmentException e) {

        }
    }

    @Override
    protected void onBundle(Bundle bundle, boolean restoring, String newAction) {
        // Uses mViewPager, so onCreateView must have run first; for example, PAGE_INDEX 1 opens
        // the standings tab, and a bundle without the key leaves the current page.
        if(bundle != null && bundle.containsKey(PAGE_INDEX))
            mViewPager.setCurrentItem(bundle.getInt(PAGE_INDEX, 0));
    }

    @Override
    public void onDestroyView() {
        // Removes the banner views before destroying the banner, whose wrapper then hides the
        // container.
        if (adBannerContainer != null) adBannerContainer.removeAllViews();
        if (adBanner != null) adBanner.destroy();
        super.onDestroyView();
    }
}
