/*
 * A full-screen dialog that pages through a list of vanity items passed in its arguments, opening
 * on a chosen item. When the shown user id equals the stored user id and a page shows an item the
 * manager reports as new, onNewItemSeen marks it seen and sets a flag. On dismiss, that flag makes
 * the dialog post a change event for the dice domain. Subclasses supply the pager adapter, and
 * onPrevious and onNext move the pager one page. Between onStart and onStop the dialog is
 * registered on the event bus and closes when a dismiss event arrives.
 */
package com.renvifen.core.vanity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.util.List;

public abstract class VanityItemsDetailDialog extends DialogFragment implements DialogActionListener {

    public static final String TAG = VanityItemsDetailDialog.class.getName() + "-tag";

    /**
     * Id of the user whose items are shown; new items are marked seen only when it equals the
     * stored user id.
     */
    protected long userId;
    /**
     * Read from the "hide.compliment" argument and false when that key is absent; protected so
     * subclasses can read it.
     */
    protected boolean hideComplimentButton;

    /**
     * onPageSelected reads element n for page n, so the adapter must show this list in the same
     * order.
     */
    protected List<VanityItem> vanityItems;

    /**
     * The item to open on, found in vanityItems with indexOf and so matched by equals.
     */
    private VanityItem currentItem;
    private ViewPager viewPager;
    /**
     * Set by onNewItemSeen and read in onDismiss, so one change event covers any number of items
     * seen.
     */
    private boolean refreshOnDismiss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);

        // With no arguments every field keeps its default: vanityItems and currentItem stay null
        // and userId stays 0.
        final Bundle args = getArguments();
        if (args != null) {
            vanityItems = args.getParcelableArrayList("vanityItems");
            currentItem = args.getParcelable("currentItem");
            userId = args.getLong("userId");
            hideComplimentButton = args.getBoolean("hide.compliment", false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root gets no layout params from a container.
        return inflater.inflate(R.layout.dialog_vanity_items_detail, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.vanity_items_detail_view_pager);
        // The subclass builds the adapter here, after onCreate has filled vanityItems.
        viewPager.setAdapter(getPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                final VanityItem currentlyViewingVanityItem = vanityItems.get(position);
                // Both checks must pass, so items on another user's page are never marked seen.
                if (Preferences.getInstance().getUserId() == userId && VanityItemManager.getInstance().isItemNew(currentlyViewingVanityItem)) {
                    onNewItemSeen(currentlyViewingVanityItem);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

        if (currentItem != null) {
            // The listener is attached above first, so jumping here to any page other than 0 runs
            // onPageSelected for that item.
            viewPager.setCurrentItem(vanityItems.indexOf(currentItem));
        }
        // Page 0 is already selected, so no page-selected callback fires for it.
        if (viewPager.getCurrentItem() == 0 && vanityItems != null && !vanityItems.isEmpty()
                && Preferences.getInstance().getUserId() == userId && VanityItemManager.getInstance().isItemNew(vanityItems.get(0))) {
            // For example, with currentItem null or at index 0, this branch is the only place the
            // first item gets marked seen.
            onNewItemSeen(vanityItems.get(0));
        }
    }

    /**
     * Marks a new item of the user's own as seen; subclasses may mark related items too.
     */
    protected void onNewItemSeen(VanityItem currentlyViewingVanityItem) {
        VanityItemManager.getInstance().markItemAsSeen(currentlyViewingVanityItem);
        // The change event is held back until dismiss, not posted for each item.
        refreshOnDismiss = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so dismiss events
        // arrive only while the dialog is started.
        Application.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        Application.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Runs when a DismissVanityItemDetailDialogEvent is delivered; dismissAllowingStateLoss still
     * closes the dialog after its state has been saved.
     */
    public void onEventMainThread(DismissVanityItemDetailDialogEvent event) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onPrevious() {
        // Moves back one page with a smooth scroll; onPageSelected then handles the newly shown
        // item.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    @Override
    public void onNext() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (refreshOnDismiss) {
            // Posted before super.onDismiss, while the dialog is still attached.
            Application.getEventBus().post(new VanityItemManager.VanityItemsChangeEvent(VanityDomain.VanityDice));
        }

        super.onDismiss(dialog);
    }

    /**
     * Called once from onViewCreated; its pages should follow vanityItems order.
     */
    public abstract PagerAdapter getPagerAdapter();

    /**
     * Posted when an action on a page (such as a Facebook connect) makes the open dialog close.
     */
    public static class DismissVanityItemDetailDialogEvent {
    }
}
