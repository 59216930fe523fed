/*
 * Shows two store pages in a swipeable pager under an icon tab strip, and opens a congratulations
 * dialog when an incentive event arrives on the application event bus. onRootCreated builds three
 * parallel lists: the pages, their selected icons and their unselected icons. The anonymous
 * adapter reads these lists by position. After that, onBundle can jump to a page, and
 * onBackPressed checks the pages for a purchase. Registering with the bus in onCreateView is
 * paired with unregistering in onDestroyView.
 */
package com.renvifen.core.store.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.incentivized.IncentiveCongratsDialog;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.IconFragmentPagerAdapter;
import com.renvifen.core.widgets.IconTitlePageIndicator;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class StoreTabbedFragment extends BaseFragment implements Tabbed {
    public static String TAG = StoreTabbedFragment.class.getCanonicalName();

    ViewPager mViewPager;
    IconTitlePageIndicator tabIndicator;

    /**
     * These three lists are index-aligned, so entry i of each list belongs to page i. A new page
     * must be added to all three lists in the same order, or the adapter's get(position) calls
     * return the wrong icon or go out of range.
     */
    List<BaseFragment> mFragments;
    List<Drawable> selectedIcons;
    List<Drawable> unselectedIcons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_store_tabbed, container, false);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        tabIndicator = (IconTitlePageIndicator) root.findViewById(R.id.tabIndicator);
        // This registration is undone in onDestroyView, so events are delivered only while this
        // view exists.
        Application.getEventBus().register(this);
        return root;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);

        mFragments = new ArrayList<>();
        selectedIcons = new ArrayList<>();
        unselectedIcons = new ArrayList<>();

        mFragments.add(new StoreCheckableFragment());
        // mutate() gives this drawable its own state, so changing it does not alter other users of
        // the resource. The unselected icon is a second drawable made from the same constant state
        // and also mutated, so the two icons can be changed independently.
        Drawable tabDrawable = Res.getDrawable(R.drawable.icon_bonus_roll_primary).mutate();
        selectedIcons.add(tabDrawable);
        unselectedIcons.add(tabDrawable.getConstantState().newDrawable().mutate());

        mFragments.add(new ScratcherStoreCheckableFragment());
        tabDrawable = Res.getDrawable(R.drawable.icon_scratchers_primary).mutate();
        selectedIcons.add(tabDrawable);
        unselectedIcons.add(tabDrawable.getConstantState().newDrawable().mutate());

        // The same arguments bundle is passed to every page through addArguments. When there are
        // no arguments, the pages get none.
        if (getArguments() != null) {
            for (BaseFragment fragment : mFragments) {
                fragment.addArguments(getArguments());
            }
        }

        FragmentPagerAdapter pagerAdapter = new IconFragmentPagerAdapter(getChildFragmentManager()) {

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
            public int getCount() {
                return mFragments.size();
            }
        };
        // Setting the limit to count minus one keeps every page alive. With two pages the limit is
        // 1, so neither page is torn down while swiping.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        mViewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(mViewPager);

        // Only the indicator is hidden. The pager and both pages are still created.
        if (!InventoryManager.isNewCurrencyEnabled()) {
            tabIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String sourceMessageType) {
        if (bundle != null) {
            // The default of 0 is never used, because the key was checked first. For example,
            // pageIndex 1 selects the second page, the scratcher store.
            if (bundle.containsKey("pageIndex")) {
                mViewPager.setCurrentItem(bundle.getInt("pageIndex", 0));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only pages that are StoreFragment instances are checked, and storeFragment ends as the
        // last one seen. The loop stops at the first page reporting a purchase. If none reports
        // one, logNoPurchaseMade runs on the last StoreFragment found. If no page is a
        // StoreFragment, nothing is logged.
        boolean purchaseMade = false;
        StoreFragment storeFragment = null;
        for (BaseFragment fragment : mFragments) {
            if (fragment instanceof StoreFragment) {
                storeFragment = (StoreFragment) fragment;
                purchaseMade = storeFragment.isPurchaseMade();
                if (purchaseMade) {
                    break;
                }
            }
        }
        if (!purchaseMade && storeFragment != null) {
            storeFragment.logNoPurchaseMade();
        }

        return super.onBackPressed();
    }

    /**
     * Handles congratulation events from the bus registered in onCreateView. It passes the child
     * fragment manager and the event's fragment tag to showDialogFragmentIfNotShowing.
     */
    public void onEventMainThread(IncentiveCongratsDialog.IncentiveCongratsEvent event) {
        showDialogFragmentIfNotShowing(getChildFragmentManager(), IncentiveCongratsDialog.class, event.fragmentTag);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView stops further events from reaching this
        // fragment once its views are being released.
        Application.getEventBus().unregister(this);
        super.onDestroyView();
    }

}
