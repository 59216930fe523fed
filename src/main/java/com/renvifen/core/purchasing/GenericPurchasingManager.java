/*
 * Shared flow for purchases. purchase() registers a listener under a fresh id and calls
 * onPurchase, which subclasses extend to start their vendor flow. A subclass later passes that id
 * to submitReceipt. The server response then updates inventory, broadcasts each purchased
 * commodity and reaches onPurchaseCredited with the same id. One pending analytics Payment event
 * is held per instance: onPurchase fills it, and the success or failure logger sends it and clears
 * it, so it always reflects the most recent onPurchase.
 */
package com.renvifen.core.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.purchasing.vendor.StorePurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class GenericPurchasingManager {

    private static final String TAG = GenericPurchasingManager.class.getCanonicalName();

    /**
     * Copied into analytics; stays NONE unless setContext runs before purchase().
     */
    private   Enums.IapContext context  = Enums.IapContext.NONE;
    /**
     * Pending listeners keyed by purchase id. Random ids run from 0 to 999 and restorePurchases
     * uses 1000, so the two never collide.
     */
    protected SparseArray<GenericPurchasingListener> listeners = new SparseArray<GenericPurchasingListener>();
    /**
     * Set by onPurchase, then consumed and reset to null by each analytics log call.
     */
    private   StandardEvents.Payment event;
    private   String         storefront;

    /**
     * Commodities denominated in anything other than Dollar go through CyderoPurchasingManager;
     * Dollar-denominated ones go to the store manager.
     */
    public static GenericPurchasingManager getDefaultPurchasingManagerForCommodity(StoreCommodity commodity) {
        if (!commodity.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
            return new CyderoPurchasingManager();
        } else
            return getDefaultPurchasingManager();
    }

    public static GenericPurchasingManager getDefaultPurchasingManager() {
        return new StorePurchasingManager();
    }

    /**
     * Overrides should call this so that analytics has the payment details. The price is converted
     * to whole cents by truncation, for example 2.5 becomes 250.
     */
    protected void onPurchase(Activity activity, StoreCommodity commodity, int identifier) {
        event = new StandardEvents.Payment();
        event.amountUs = (int)(commodity.getPrice() * 100f);
        event.storeSku = commodity.getIapSku();
        event.gameSku = commodity.getIapSku();
        event.context = context.toString();
        event.storefront = storefront;

        Application.getAnalytics().log(new DiceEvents.PurchaseInitiated(context.toString(), commodity.getIapSku()));
    }

    public abstract void destroy();
    public abstract Bundle getSkuDetails(ArrayList<String> skus);

    /**
     * Registers a listener under the fixed id 1000, outside the 0 to 999 random range. Its
     * callbacks do nothing, and a second call replaces the earlier entry.
     */
    public void restorePurchases() {
        if(listeners == null) {
            listeners = new SparseArray<GenericPurchasingListener>();
        }

        listeners.put(1000, new GenericPurchasingListener() {
            @Override
            public void onPurchasingSupported(boolean supported) {

            }

            @Override
            public void onSuccess(List<StoreCommodity> commodities) {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The listener is stored before onPurchase runs, so it is already in the map under this id
     * when the vendor flow starts.
     */
    public void purchase(Activity activity, StoreCommodity commodity, GenericPurchasingListener genericPurchasingListener) {
        if(listeners == null) {
            listeners = new SparseArray<GenericPurchasingListener>();
        }

        int id = getRandomPurchaseId();

        listeners.put(id, genericPurchasingListener);

        onPurchase(activity, commodity, id);
    }

    /**
     * Draws from 0 to 999 and redraws while that id is taken, so a pending purchase's listener is
     * never overwritten.
     */
    private int getRandomPurchaseId() {
        Random random = new Random();
        int id = random.nextInt(1000);

        while(listeners.get(id) != null) {
            id = random.nextInt(1000);
        }

        return id;
    }

    /**
     * Uses DefaultPurchasingListener, so outcomes are shown to the user as toasts.
     */
    public void purchase(Activity activity, StoreCommodity commodity) {
        purchase(activity, commodity, new DefaultPurchasingListener());
    }

    protected abstract void onPurchaseCredited(String receiptData, List<StoreCommodity> commodities, int id);

    public void setContext(Enums.IapContext context) {
        this.context = context;
    }

    public void setStorefront(StoreFront storefront) {
        setStorefront(storefront.name());
    }

    public void setStorefront(String storefront) {
        this.storefront = storefront;
    }

    /**
     * Sends the receipt for server validation, batched with a store update. The id is captured by
     * the response handler and handed on to onPurchaseCredited.
     */
    public void submitReceipt(Enums.Store store, String purchaseData, String signature, String storeUserId, int id) {
        final V3PurchaseCreateRequest req = new V3PurchaseCreateRequest(store, purchaseData, signature, storeUserId);
        final APIRequest request = req.toAPIRequest();
        request.setHttpResponseHandler(getV3PurchaseListener(req, id));
        APIAsyncClient.getHttpClient().enqueue(StoreHelper.batchWithStoreUpdate(request));
    }

    private TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse> getV3PurchaseListener(final V3PurchaseCreateRequest request, final int id) {
        return new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(new TypeToken<APIResponse<V3PurchaseCreateResponse>>(){}) {
            @Override
            public void onFailure(APIResponse<V3PurchaseCreateResponse> response) {
                // this was already credited, just tell the listener
                if (response != null && response.getError() != null && response.getError().getCode() == 15001 && response.getData() != null) {
                    GenericPurchasingManager.this.onError(R.string.flow_purchasing_error_already_credited);
                    GenericPurchasingManager.this.onPurchaseCredited(request.getStoreReceiptData(), response.getData().getPurchases(), id);
                    GenericPurchasingManager.this.logPurchaseAnalyticsFailure(response.getErrorMessage());
                } else {
                    // Any other failure, including a null response or one without data, shows the
                    // crediting error and logs a generic analytics failure, without calling
                    // onPurchaseCredited.
                    GenericPurchasingManager.this.onError(R.string.flow_purchasing_error_crediting);
                    GenericPurchasingManager.this.logPurchaseAnalyticsFailure("Unknown error received from game server");
                }
            }

            @Override
            public void onSuccess(int i, APIResponse<V3PurchaseCreateResponse> response) {
                if (response != null) {
                    final V3PurchaseCreateResponse data = response.getData();

                    if (data != null) {
                        GenericPurchasingManager.this.fireCommodityPurchasedBroadcast(data.getPurchases());

                        // Inventory lines and gifts are written first and listeners are notified
                        // once, all before onPurchaseCredited, so the callback sees the updated
                        // inventory.
                        for (InventoryLineItem item : data.getInventory()) {
                            InventoryManager.setLineItem(item);
                        }

                        for (InventoryLineItem gift : data.getGifts()) {
                            InventoryManager.setGift(gift);
                        }

                        InventoryManager.notifyInventoryChanged();
                        GenericPurchasingManager.this.onPurchaseCredited(request.getStoreReceiptData(), data.getPurchases(), id);
                        GenericPurchasingManager.this.logPurchaseAnalyticsSuccess();
                        return;
                    }
                }

                // A null response or null data is routed through the failure path and then also
                // logged with its own message.
                onFailure(response);
                GenericPurchasingManager.this.logPurchaseAnalyticsFailure("Got null purchase validation response from server");
            }
        };
    }

    /**
     * Sends one local broadcast per purchased commodity, carrying its category key and commodity
     * key as extras.
     */
    private void fireCommodityPurchasedBroadcast(List<StoreCommodity> commodities) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(Application.getContext());

        for (StoreCommodity storeCommodity : commodities) {
            final Intent intent = new Intent("com.renvifen.core.purchasing.action.commoditypurchased");
            intent.putExtra("com.renvifen.core.purchasing.commoditycategory", storeCommodity.getCommodityCategoryKey().getKey());
            intent.putExtra("com.renvifen.core.purchasing.action.commoditykey", storeCommodity.getCommodityKey().getKey());
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Every error path both shows a toast and signals an inventory change error.
     */
    private void onError(String message) {
        SafeToast.show(message, Toast.LENGTH_LONG);
        InventoryManager.notifyInventoryChangeError();
    }

    protected void onError(int errorId) {
        onError(Application.getContext().getString(errorId));
    }

    /**
     * Falls back to an empty event when onPurchase never ran. Clearing the event afterwards keeps
     * one purchase's result from being logged twice.
     */
    protected void logPurchaseAnalyticsSuccess() {
        if (event == null) {
            event = new StandardEvents.Payment();
        }

        event.success = true;
        Application.getAnalytics().log(event);
        event = null;
    }

    protected void logPurchaseAnalyticsFailure(String error) {
        if (event == null) {
            event = new StandardEvents.Payment();
        }

        event.success = false;
        event.error = error;
        Application.getAnalytics().log(event);
        event = null;
    }
}
