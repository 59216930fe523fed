/*
 * Decides whether ads should show and starts the flow that removes them, using only static methods
 * and no shared state. adsEnabled combines the build type, two preference flags and the NoAds
 * inventory line item. removeAds either starts an in-app purchase of the Advertisements-category
 * commodities or opens a configured link. canPurchaseRemoveAds uses the same commodity lookup as
 * the purchase path.
 */
package com.renvifen.jarcore.ads.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.PurchasePromptDialogBuilder;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.List;

import timber.log.Timber;

public class AdController {

    private static final String TAG = AdController.class.getCanonicalName();


    /**
     * Ads can be on only for a free bundle with the show-ads preference set and no recorded
     * remove-ads purchase. The NoAds line item then decides: with no item, ads are on; with a
     * subscription, ads stay on while it is not valid; otherwise ads are on only at quantity 0, so
     * quantity 1 turns them off.
     */
    public static boolean adsEnabled() {
        InventoryLineItem item = InventoryManager.getLineItem(CommodityKey.NoAds);
        boolean enabled = false;
        
        if(Config.BUNDLE.isFree() && Preferences.getInstance().isShowAds() && !Preferences.getInstance().hasPurchasedRemoveAds()) {
            if(item == null)
                enabled = true;
            else if(item instanceof SubscriptionItem) 
                enabled = !((SubscriptionItem)item).isValid();
            else
                enabled = item.getQuantity() == 0;
        }
        return enabled; 
    }

    public static void removeAds(final Activity activity, final GenericPurchasingManager purchasingManager) {
        Resources r = Application.getInstance().getResources();
        // A resource flag picks the in-app purchase flow; otherwise a configurable link is opened.
        if (r.getBoolean(R.bool.remove_ads_iap)) {
            List<StoreCommodity> removeAdsCommodities = getRemoveAdsCommodities();
            if (removeAdsCommodities == null) {
                Timber.e("No remove ads commodities");
            } else {
                // The purchase context is set before either purchase path starts.
                purchasingManager.setContext(Enums.IapContext.REMOVE_ADS);
                // A single commodity is bought directly; with several, a dialog lets the user pick
                // one, and the StoreShown event is logged only in that case.
                if (removeAdsCommodities.size() == 1) {
                    purchasingManager.purchase(activity, removeAdsCommodities.get(0));
                }
                else {
                    new PurchasePromptDialogBuilder(activity)
                            .setStoreCommodities(removeAdsCommodities)
                            .setOnCommoditySelectListener(new PurchasePromptDialogBuilder.OnCommoditySelectListener() {
                                @Override
                                public void onCommoditySelect(StoreCommodity selectedCommodity) {
                                    purchasingManager.purchase(activity, selectedCommodity);
                                }
                            })
                            .show();
                    Application.getAnalytics().log(new DiceEvents.StoreShown(Enums.IapContext.REMOVE_ADS));
                }
            }
        }
        else {
            String uriString = Settings.getMutableString(R.string.android_ads_remove_ads_link);
            Uri uri = Uri.parse(uriString);
            // A market URI that has an id parameter opens the store page for that package; any
            // other URI goes to a generic view intent.
            if("market".equals(uri.getScheme()) && uri.getQueryParameter("id") != null) {
                Update.openMarketForPackage(activity, uri.getQueryParameter("id"));
            }
            else {
                // Any exception from starting the activity is logged with the URI and then
                // swallowed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Timber.e("Exception opening URI %s", uri.toString());
                }
            }
        }
    }

    private static List<StoreCommodity> getRemoveAdsCommodities() {
        return new CommodityFetcher()
            .withCommodityCategoryKeys(CommodityCategoryKey.Advertisements).get();
    }

    /**
     * True only when the Advertisements-category lookup returns a non-null, non-empty list.
     */
    public static boolean canPurchaseRemoveAds() {
        List<StoreCommodity> removeAdsCommodities = getRemoveAdsCommodities();
        return (removeAdsCommodities != null && !removeAdsCommodities.isEmpty());
    }
}
