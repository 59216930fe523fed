/*
 * Handles the product list API response. When the data carries price categories, labelling the
 * store commodities goes to ProductListHelper on a background AsyncTask, with the listener and
 * manager given at construction. Otherwise any listener gets an empty list at once. The listener
 * may be null, as StoreHelper passes none when batching a store update.
 */
package com.renvifen.core.purchasing;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.ProductListGetResponse;

import java.util.ArrayList;

final class ProductListResponseHandler extends TypedAsyncHttpResponseHandler<ProductListGetResponse> {

    final StoreListener listener;
    final GenericPurchasingManager manager;

    ProductListResponseHandler(TypeToken<APIResponse<ProductListGetResponse>> typeToken, StoreListener storeListener, GenericPurchasingManager defaultPurchasingManager) {
        super(typeToken);
        listener = storeListener;
        manager = defaultPurchasingManager;
    }

    @Override
    public void onSuccess(final APIResponse<ProductListGetResponse> content) {


        // Each link of the chain is checked in turn, so a missing response, data or price map
        // falls to the empty-list branch instead of throwing.
        if (content != null && content.getData() != null && content.getData().getPriceCategories() != null && content.getData().getPriceCategories().entrySet() != null)  {

            AsyncTaskInstrumentation.execute(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    ProductListHelper.labelStoreCommodities(content.getData(), listener, manager);
                    return null;
                }
            });
        } else {
            if (listener != null) listener.onCommoditiesLoaded(new ArrayList<StoreCommodity>());
        }

    }
}
