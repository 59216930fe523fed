/*
 * Shows a pager of vanity dice detail pages in a dialog, with one page per item in the inherited
 * vanityItems list. The static show method packs the item list, the item to open, the user id and
 * the compliment flag into a Bundle and hands them to BaseFragment.showDialogFragmentIfNotShowing.
 * The adapter from getPagerAdapter inflates a VanityDiceDetailView for each page and makes this
 * dialog its action listener, so that next and previous taps come back here.
 */
package com.renvifen.core.vanity.vanitydice.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.vanity.VanityItemsDetailDialog;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanitydice.ui.views.VanityDiceDetailView;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class VanityDiceDetailDialog extends VanityItemsDetailDialog {

    @Override
    public PagerAdapter getPagerAdapter() {

        // Each page object is the inflated view itself, so isViewFromObject can compare by
        // identity and destroyItem can cast the object back to a View.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return vanityItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                VanityItem vanityItem = vanityItems.get(position);
                // The cast only works if the root of vanity_dice_detail_view is a
                // VanityDiceDetailView; inflating with a null parent leaves the view detached
                // until addView below.
                VanityDiceDetailView vanityDiceDetailView = (VanityDiceDetailView)View.inflate(getActivity(), R.layout.vanity_dice_detail_view, null);
                vanityDiceDetailView.setDetails(vanityItem, userId, hideComplimentButton);
                vanityDiceDetailView.setActionListener(VanityDiceDetailDialog.this);
                // The first page hides its previous arrow and the last hides its next arrow; with
                // a single item both checks hold and both arrows are hidden.
                if (position == 0) {
                    vanityDiceDetailView.hidePreviousArrow();
                }
                if (position == vanityItems.size() - 1) {
                    vanityDiceDetailView.hideNextArrow();
                }
                container.addView(vanityDiceDetailView);
                return vanityDiceDetailView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };

        return pagerAdapter;
    }

    public static void show(BaseActivity activity, long userId, List<VanityItem> vanityItems, VanityItem current, boolean complimentButton) {
        if (activity != null && !activity.isFinishingOrDestroyed()) {
            Bundle arguments = new Bundle();
            // putParcelableArrayList takes an ArrayList, so any List implementation is copied into
            // one first.
            arguments.putParcelableArrayList("vanityItems", new ArrayList<>(vanityItems));
            arguments.putParcelable("currentItem", current);
            arguments.putLong("userId", userId);
            // The complimentButton argument is stored under the "hide.compliment" key.
            arguments.putBoolean("hide.compliment", complimentButton);
            BaseFragment.showDialogFragmentIfNotShowing(activity.getSupportFragmentManager(), VanityDiceDetailDialog.class, TAG, arguments);
        }
    }
}
