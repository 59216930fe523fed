/*
 * Static entry point over one lazily created ScratcherManager. getAndShow first reads the
 * scratchers_enabled setting. If it is enabled, it asks FtueManager for the SCRATCHERS screen
 * trigger and then hands off to the manager. Otherwise it reports false to the listener. Also sums
 * end-game scratcher adjustments and builds the toast for scratchers earned.
 */
package com.renvifen.core.scratchers;

import android.content.Context;

import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.scratchers.interfaces.ScratcherGoneListener;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.widgets.toaster.views.ScratcherToast;

public class Scratchers {
    private static ScratcherManager manager;

    /**
     * Created on first use, with no lock around the check.
     */
    private static ScratcherManager getManager() {
        if (manager == null) {
            manager = new ScratcherManager();
        }
        return manager;
    }

    public static int getScratcherCount() {
        return getManager().getScratcherCount();
    }

    public static void getAndShow(BaseActivity activity, GenericPurchasingManager externalManager, String context, boolean forceDisplay, ScratcherGoneListener scratcherGoneListener) {
        if (shouldShowScratcher()) {
            // The first-time-user screen is requested on each enabled call. This happens before
            // the manager's count check decides whether the dialog opens.
            FtueManager.getInstance().show(activity.getSupportFragmentManager(), ScreenTrigger.SCRATCHERS);
            getManager().getAndShow(activity, externalManager, context, forceDisplay, scratcherGoneListener);
        } else {
            if (scratcherGoneListener != null) {
                scratcherGoneListener.onScratcherGone(false);
            }
        }
    }

    public static ScratcherToast createScratcherToast(Context context, int scratchersEarned) {
        return new ScratcherToast(scratchersEarned, context);
    }

    /**
     * Returns 0 when the context, its scratchers or its adjustments array is null or empty.
     * Otherwise returns the sum of quantities, e.g. adjustments of 1 and 2 give 3.
     */
    public static int getTotalAdjustments(EndGameRewardContext rewardContext) {
        int totalQuantity = 0;
        if (rewardContext == null ||
            rewardContext.getScratchers() == null ||
            rewardContext.getScratchers().getAdjustments() == null ||
            rewardContext.getScratchers().getAdjustments().length <= 0) {
            return totalQuantity;
        }

        for (EndGameRewardContext.ScracherAdjustments adj : rewardContext.getScratchers().getAdjustments()) {
            totalQuantity += adj.getQuantity();
        }

        return totalQuantity;
    }

    private static boolean shouldShowScratcher() {
        return getManager().shouldShowScratcher();
    }
}
