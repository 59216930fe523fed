/*
 * Builds the confirmation pages for a completed purchase from the commodities list passed in its
 * arguments. Each purchased commodity is sorted by category into a vanity die, a vanity frame or a
 * shared currency list. Every page receives that same currency list, plus the pager itself for
 * navigation and dismissal.
 */
package com.renvifen.core.store.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseConfirmViewPager extends ViewPagerDialogFragment {

    /**
     * Read from the 'commodities' argument in onCreate and iterated by createFragments.
     */
    public List<StoreCommodity> commodities;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_on_purchase_view_pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            commodities = arguments.getParcelableArrayList("commodities");
        }
        super .onCreate(savedInstanceState);
    }

    @Override
    protected List<Fragment> createFragments(ViewPagerDialogFragment fragment) {

        List<Fragment> pages = new ArrayList<Fragment>();

        /**
         * Groups the purchased commodities into confirm pages: one page per vanity die or vanity frame,
         * or, when no vanity item was bought, a single page combining bonus rolls, diamond dice and
         * scratchers.
         */

        ArrayList<StoreCommodity> currency = new ArrayList<StoreCommodity>();
        CommodityKey vanityFrameKey = null;
        CommodityKey vanityDieKey = null;
        int scratcherCount = 0;

        // When several commodities share a vanity category, the later one overwrites the key, so
        // at most one die page and one frame page are made. Scratchers are counted by entry, not
        // by their quantities.
        for (StoreCommodity commodity : commodities) {

            if (commodity.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityFrames)) {
                vanityFrameKey = commodity.getCommodityKey();
            }

            if (commodity.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityDice)) {
                vanityDieKey = commodity.getCommodityKey();
            }

            if (commodity.getCommodityCategoryKey().equals(CommodityCategoryKey.BonusRolls)
                    || commodity.getCommodityCategoryKey().equals(CommodityCategoryKey.DiamondDice)) {
                currency.add(commodity);
            }

            if (commodity.getCommodityCategoryKey().equals(CommodityCategoryKey.Scratchers)) {
                currency.add(commodity);
                scratcherCount += 1;
            }
        }

        // There are two pages only when both a die and a frame were bought; otherwise there is
        // one.
        int maxView = ((vanityDieKey != null) && (vanityFrameKey != null)) ? 2 : 1;

        // No tabPosition is set, so the die page takes position 0 and comes first when a frame
        // page follows.
        if (vanityDieKey != null) {
            Bundle args = new Bundle();
            args.putParcelable("vanityDie", vanityDieKey);
            args.putParcelableArrayList("currency", currency);
            args.putInt("tabCount", maxView);

            PurchaseConfirmFragment fragment1 = new PurchaseConfirmFragment().withTargetFragment(fragment);
            fragment1.setArguments(args);

            pages.add(fragment1);
        }

        if (vanityFrameKey != null) {
            Bundle args = new Bundle();
            args.putParcelable("vanityFrame", vanityFrameKey);
            args.putParcelableArrayList("currency", currency);
            args.putInt("tabCount", maxView);
            // Position 1 when it follows a die page, or 0 when the frame is the only page.
            args.putInt("tabPosition", maxView - 1);

            PurchaseConfirmFragment fragment2 = new PurchaseConfirmFragment().withTargetFragment(fragment);
            fragment2.setArguments(args);

            pages.add(fragment2);
        }

        if (vanityDieKey == null && vanityFrameKey == null) {

            // Merges the scratcher entries into one: the first scratcher is kept, all scratchers
            // are removed, and the kept one is appended with the entry count as its quantity.
            // Example: [rolls, scratcher A, dice, scratcher B] becomes [rolls, dice, A with
            // quantity 2].
            if (scratcherCount > 0) {

                StoreCommodity scratcher = FP.find(new Predicate<StoreCommodity>() {
                    @Override
                    public boolean apply(StoreCommodity storeCommodity) {
                        return (storeCommodity != null && storeCommodity.getCommodityCategoryKey().equals(CommodityCategoryKey.Scratchers));
                    }
                }, currency);

                currency = (ArrayList<StoreCommodity>) FP.filter(new Predicate<StoreCommodity>() {
                    @Override
                    public boolean apply(StoreCommodity storeCommodity) {
                        return (storeCommodity == null || !storeCommodity.getCommodityCategoryKey().equals(CommodityCategoryKey.Scratchers));
                    }
                }, currency);

                if (scratcher != null) {
                    scratcher.setQuantity(scratcherCount);
                    currency.add(scratcher);
                }
            }

            // Without tabCount or tabPosition, this page acts as the only page, so its button
            // dismisses the dialog.
            Bundle args = new Bundle();
            args.putParcelableArrayList("currency", currency);

            PurchaseConfirmFragment fragment3 = new PurchaseConfirmFragment().withTargetFragment(fragment);
            fragment3.setArguments(args);

            pages.add(fragment3);
        }

        return pages;
    }

    /**
     * The canonical class name with 'TAG' appended directly.
     */
    public static final String TAG = PurchaseConfirmViewPager.class.getCanonicalName() + "TAG";
}
