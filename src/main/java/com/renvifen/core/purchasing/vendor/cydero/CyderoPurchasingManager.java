/*
 * Sends an in-app purchase to the backend as a single create-purchase API call, and reports the
 * result through the per-purchase listener the base manager keeps, keyed by purchase id.
 * onPurchase builds the request and passes it to the async client with a handler made for that id.
 * On success the handler applies the returned inventory to InventoryManager before it tells the
 * listener. Restoring, crediting and SKU lookup do no work here.
 */
package com.renvifen.core.purchasing.vendor.cydero;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.V3InternalPurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;

import java.util.ArrayList;
import java.util.List;

public class CyderoPurchasingManager extends GenericPurchasingManager {

    private static final String TAG = CyderoPurchasingManager.class.getCanonicalName();


    @Override
    public void destroy() {

    }

    @Override
    protected void onPurchase(Activity mActivity, StoreCommodity sc, int purchaseId) {
        String sku = sc.getSku();
        String price = sc.getPrice() + "";

        // The description joins SKU, price, quantity and denomination key. For example, SKU
        // "gems_100", price 4.99, quantity 3 and key "GEM" give "Purchasing gems_100 price 4.99
        // quantity 3 id = GEM". The %d needs an integral quantity, or String.format throws.
        V3InternalPurchaseCreateRequest req = new V3InternalPurchaseCreateRequest(sc.getCommodityPriceId(), String.format("Purchasing %s price %s quantity %d id = %s", sku, price, sc.getQuantity(), sc.getDenominationCommodityKey()));

        APIAsyncClient.run(req, getV3PurchaseListener(purchaseId));
    }

    @Override
    protected void onPurchaseCredited(String vendorTransactionId, List<StoreCommodity> sc, int purchaseId) {
    }

    @Override
    public void restorePurchases() {
    }

    @Override
    public Bundle getSkuDetails(ArrayList<String> mSkus) {
        Bundle bundle = new Bundle();
        return bundle;
    }

    /**
     * Each handler captures its own purchaseId, so purchases in flight at the same time report to
     * separate listeners. When no listener is registered for the id, the outcome is dropped
     * silently.
     */
    private TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse> getV3PurchaseListener(final int purchaseId) {

        return new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(
                new TypeToken<APIResponse<V3PurchaseCreateResponse>>() {}) {
            @Override
            public void onFailure(APIResponse<V3PurchaseCreateResponse> error) {
                // An error body from the server passes its code and message on; a failure without
                // one falls back to the argument-less onError.
                if (error != null && error.getError() != null) {
                    if (listeners != null && listeners.get(purchaseId) != null) {
                        listeners.get(purchaseId).onError(error.getError().getCode(), error.getError().getMessage());
                    }
                } else {
                    if (listeners != null && listeners.get(purchaseId) != null) {
                        listeners.get(purchaseId).onError();
                    }
                }
            }

            @Override
            public void onSuccess(APIResponse<V3PurchaseCreateResponse> data) {
                // Inventory is written and the change is announced before the listener runs, so
                // the listener sees the updated inventory.
                for (InventoryLineItem lineItem : data.getData().getInventory())
                    InventoryManager.setLineItem(lineItem);

                InventoryManager.notifyInventoryChanged();

                if (listeners != null && listeners.get(purchaseId) != null)
                    listeners.get(purchaseId).onSuccess(data.getData().getPurchases());
            }

            @Override
            public void onError(Throwable throwable) {
                if (listeners != null && listeners.get(purchaseId) != null)
                    listeners.get(purchaseId).onError();
            }
        };
    }
}
