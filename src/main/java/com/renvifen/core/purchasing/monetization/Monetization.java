/*
 * Decides whether a purchase prompt can be shown for a storefront, and shows it. Commodities come
 * from a CommodityFetcher filtered by the storefront's price category. A MonetizationPrompt dialog
 * is shown only when the activity is a FragmentActivity and the fetched list is neither null nor
 * empty; the dialog is hosted by the activity's support fragment manager.
 */
package com.renvifen.core.purchasing.monetization;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

public class Monetization {

    /**
     * Returns false without fetching anything when the activity is not a FragmentActivity;
     * otherwise the result reports whether a prompt was shown.
     */
    public static boolean showPromptIfAvailable(int shortBy, CommodityKey key, StoreFront storeFront, Activity currentActivity, Enums.IapContext iapContext) {
        if (currentActivity instanceof FragmentActivity) {
            return showPromptIfAvailable(shortBy, key, storeFront, ((FragmentActivity) currentActivity).getSupportFragmentManager(), iapContext);
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the fetched list is non-null and non-empty and the prompt has been
     * handed to the fragment manager.
     */
    private static boolean showPromptIfAvailable(int shortBy, CommodityKey key, StoreFront storeFront, FragmentManager fragmentManager, Enums.IapContext iapContext) {
        boolean handled = false;
        List<StoreCommodity> storeCommodityList = getCommodities(storeFront);

        if (storeCommodityList != null && !storeCommodityList.isEmpty()) {
            showPrompt(storeFront, shortBy, key, storeCommodityList, fragmentManager, iapContext);
            handled = true;
        }
        return handled;
    }

    private static void showPrompt(StoreFront storeFront, int shortBy, CommodityKey key, List<StoreCommodity> commodities, FragmentManager fragmentManager, Enums.IapContext iapContext) {
        MonetizationPrompt prompt = new MonetizationPrompt();
        // The shortBy amount and key go to the prompt along with the commodities, and
        // MonetizationPrompt.TAG is used as the fragment tag.
        prompt.withIapContext(iapContext)
                .withCommodities(storeFront, commodities)
                .withShortBy(shortBy, key)
                .show(fragmentManager, MonetizationPrompt.TAG);
    }

    public static List<StoreCommodity> getCommodities(StoreFront storeFront) {
        return new CommodityFetcher()
                .withPriceCategories(storeFront.priceCategory)
                .get();
    }

    /**
     * Unlike the shortBy variant, this returns nothing, fetches the commodities before checking
     * the activity type, and sets a custom title and body; when there is nothing to show, it does
     * nothing.
     */
    public static void showPrompt(Activity currentActivity, StoreFront storeFront, String title, String body, Enums.IapContext iapContext) {
        List<StoreCommodity> storeCommodityList = getCommodities(storeFront);

        if (currentActivity instanceof FragmentActivity && storeCommodityList != null && !storeCommodityList.isEmpty()) {
            new MonetizationPrompt()
                    .withCommodities(storeFront, storeCommodityList)
                    .withTitle(title).withBody(body)
                    .withIapContext(iapContext)
                    .show(((FragmentActivity)currentActivity).getSupportFragmentManager(), MonetizationPrompt.TAG);
        }
    }
}
