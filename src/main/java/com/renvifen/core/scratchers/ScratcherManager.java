/*
 * Decides whether to open the scratcher dialog, opens it, and reports the outcome through an
 * optional ScratcherGoneListener. getAndShow checks the scratcher count. showDialog then returns
 * early when the activity is missing or finishing, or when a dialog is already present, before it
 * builds a ScratcherDialog with this manager as its delegate. The static showing flag is shared by
 * all instances. It is set before the dialog is shown and cleared on dismiss or when show throws.
 * The listener gets false when no dialog appears, and true once a shown dialog is dismissed.
 */
package com.renvifen.core.scratchers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.scratchers.interfaces.ScratcherDialogDelegate;
import com.renvifen.core.scratchers.interfaces.ScratcherGoneListener;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.List;

public class ScratcherManager implements ScratcherDialogDelegate {

    private String context;
    /**
     * Static, so every instance sees the same value. It is only read on large tablets, where
     * showing(Activity) does not look up the fragment.
     */
    private static boolean showing;

    @Override
    public int getScratcherCount() {
        // Sums quantities rather than counting line items, so two line items with quantities 2 and
        // 3 give 5.
        int count = 0;
        List<InventoryLineItem> scratchers = InventoryManager.getLineItemsForCategory(CommodityCategoryKey.Scratchers);
        for (InventoryLineItem scratcher : scratchers) {
            count += scratcher.getQuantity();
        }
        return count;
    }

    public void getAndShow(BaseActivity activity, GenericPurchasingManager externalManager, String context, boolean forceDisplay, final ScratcherGoneListener scratcherGoneListener) {
        this.context = context;
        // forceDisplay opens the dialog even when the count is zero. Otherwise the listener is
        // told false right away.
        if (getScratcherCount() > 0 || forceDisplay) {
            showDialog(activity, externalManager, scratcherGoneListener);
        } else if (scratcherGoneListener != null) {
            scratcherGoneListener.onScratcherGone(false);
        }
    }

    private void showDialog(final BaseActivity activity, GenericPurchasingManager externalManager, final ScratcherGoneListener scratcherGoneListener) {

        if (activity == null || activity.isFinishingOrDestroyed()) {
            if (scratcherGoneListener != null) {
                scratcherGoneListener.onScratcherGone(false);
            }
            return;
        }

        // Returns without calling the listener, so a caller waiting for onScratcherGone gets no
        // callback on this path.
        if (showing(activity)) {
            return;
        }
        // Set before show, so a second call on a large tablet is turned away by showing(Activity).
        showing = true;
        ScratcherDialog dialog = new ScratcherDialog()
                .setDelegate(this)
                .setExternalPurchasingManager(externalManager)
                .setCyderoPurchasingManager(CyderoPurchasingManager.getDefaultPurchasingManager());
        if (scratcherGoneListener != null) {
            dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    scratcherGoneListener.onScratcherGone(true);
                }
            });
        }
        // Registered on every dialog, whether or not a listener was given, so the flag is cleared
        // on each dismiss.
        dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = false;
            }
        });
        try {
            dialog.show(activity.getFragmentManager(), ScratcherDialog.TAG);
        } catch (IllegalStateException e) {
            showing = false;
            if (scratcherGoneListener != null) {
                scratcherGoneListener.onScratcherGone(false);
            }
        }
    }

    private boolean showing(Activity activity) {
        boolean isShowing;
        // On devices that are not large tablets, the fragment manager decides: a fragment tagged
        // ScratcherDialog.TAG means a dialog is present. Large tablets use the static flag
        // instead.
        if (!Config.isLargeTablet()) {
            FragmentManager fm = activity.getFragmentManager();
            Fragment fragment = fm.findFragmentByTag(ScratcherDialog.TAG);
            isShowing = (fragment != null);
        } else {
            isShowing = showing;
        }
        return isShowing;
    }

    public boolean shouldShowScratcher() {
        return Settings.getMutableBoolean(R.bool.scratchers_enabled);
    }

}
