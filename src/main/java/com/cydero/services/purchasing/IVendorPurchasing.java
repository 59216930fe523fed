/*
 * Contract for a store-specific purchasing backend: initialize with a listener, launch purchases,
 * consume credited receipts, restore, query SKU details, release.
 */
package com.cydero.services.purchasing;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public interface IVendorPurchasing {
    void initialize(VendorPurchaseListener vendorPurchaseListener);

    void purchase(Activity activity, String sku, int purchaseType);

    void onCredited(String receipt, int purchaseType);

    void restore();

    void destroy();

    Bundle getSkuDetails(ArrayList<String> skuList);
}
