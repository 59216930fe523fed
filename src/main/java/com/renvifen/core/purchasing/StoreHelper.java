package com.renvifen.core.purchasing;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.batching.BatchedResponseDto;
import com.renvifen.core.api.batching.BatchedResponseElement;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TimeLimitedSale;
import com.renvifen.core.purchasing.api.v3.ProductListGetRequest;
import com.renvifen.core.purchasing.api.v3.ProductListGetResponse;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class StoreHelper {

    private static String header, subheader;

    /**
     * Time of the last successful fetch; while it is null the cache counts as missing.
     */
    static Date cacheDate;

    // Final so the list is never reassigned or set to null
    final static List<StoreCommodity> commodityList = new ArrayList<StoreCommodity>();

    // Two minute data Expiration time.
    private static final long expiryAge = TimeUnit.MINUTES.toMillis(2);
    public static TimeLimitedSale timeLimitedSale;
    /**
     * Guards commodityList; every read lock taken below is released on each exit path, including
     * the early return.
     */
    static ReentrantReadWriteLock commodityListReadWriteLock = new ReentrantReadWriteLock();

    /**
     * Returns if any of the commodities are On Sale
     * @return true if there are any On Sale commodities, false otherwise
     */
    public static boolean isAnythingOnSale() {
        if (commodityList != null) {
            commodityListReadWriteLock.readLock().lock();
            for (StoreCommodity commodity : commodityList) {
                if (commodity.isOnSale()) {
                    // Release before returning, since a read lock left held would block any writer
                    // indefinitely.
                    commodityListReadWriteLock.readLock().unlock();
                    return true;
                }
            }
            commodityListReadWriteLock.readLock().unlock();
        } else {
            fetchStoreCommodities(new StoreListener() {
                @Override
                public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
                    // Do nothing
                }
            });
        }
        return false;
    }

    /**
     * Fetches commodities that matches with the given keys
     * @param keys the keys to match
     * @return List of matched Commodities
     */
    public static List<StoreCommodity> getCommoditiesForKeys(CommodityKey[] keys) {

        // Results keep commodityList order. A commodity is added once per matching key, so
        // duplicate keys give duplicate entries, and an empty array gives an empty list.
        List<StoreCommodity> commodities = new ArrayList<StoreCommodity>();
        for (StoreCommodity commodity : commodityList) {
            for (CommodityKey key : keys) {
                if (commodity.getCommodityKey().equals(key)) {
                    commodities.add(commodity);
                }
            }
        }

        return commodities;
    }

    /**
     * Fetches commodities that matches with the given key
     * @param key the key to match
     * @return List of matched Commodities
     */
    public static List<StoreCommodity> getCommoditiesForKey(CommodityKey key) {
        return getCommoditiesForKeys(new CommodityKey[]{key});
    }

    /**
     * Fetch the list of commodities from the API as a list of StoreCommodities
     *
     * @param storeListener The callback listener
     */
    public static void fetchStoreCommodities(StoreListener storeListener) {
        fetchStoreCommodities(storeListener, false);
    }

    /**
     * The older name of fetchStoreCommodities.
     */
    public static void getItems(StoreListener storeListener) {
        fetchStoreCommodities(storeListener);
    }

    /**
     * Fetch the list of commodities from the API as a list of StoreCommodities
     * This method can be used to force a refresh of the commodity list
     *
     * @param storeListener The callback listener
     */
    public static void fetchStoreCommodities(StoreListener storeListener, boolean force) {
        // Without credentials the listener is never called.
        if (!Preferences.haveCredentials()) {
            // If we don't have credentials, don't bother refreshing
            Timber.d("Skipping commodity list update without credentials");
        } else if (commodityList != null
                && cacheDate != null && ((new Date().getTime() - cacheDate.getTime()) < expiryAge)
                && storeListener != null
                && !force) {
            // Settings are passed only when both header and subheader are set.
            if ((subheader != null) && (header != null)) {
                storeListener.onStoreSettings(header, subheader);
            }

            // Hands over the shared list itself rather than a copy.
            storeListener.onCommoditiesLoaded(commodityList);
        } else {
            // Refresh when the cache is missing or older than expiryAge, when forced, or without a listener
            GenericPurchasingManager purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
            // With expiryAge at two minutes, a fetch 90 seconds old is served from the cache while
            // one 150 seconds old is refetched. A null listener always refetches.
            TypedAsyncHttpResponseHandler<ProductListGetResponse> v3CommoditiesHandler =
                    getTypedAsyncHttpResponseHandler(storeListener, purchasingManager);
            APIAsyncClient.run(new ProductListGetRequest(), v3CommoditiesHandler);
        }

    }

    /**
     * Batches a request with a StoreUpdate
     */
    public static BatchedRequest batchWithStoreUpdate(APIRequest request) {
        ProductListGetRequest storeUpdateRequest = new ProductListGetRequest();
        APIRequest updateRequestDto = storeUpdateRequest.toAPIRequest();

        // Add a non-nullish response handler to the UpdateRequestDto
        GenericPurchasingManager purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        // Null listener: the batched refresh only updates store state and notifies nobody.
        TypedAsyncHttpResponseHandler<ProductListGetResponse> v3CommoditiesHandler =
                getTypedAsyncHttpResponseHandler(null, purchasingManager);

        updateRequestDto.setHttpResponseHandler(v3CommoditiesHandler);


        BatchedRequestDto batchedRequestDto = new BatchedRequestDto();
        final UUID inventoryId = batchedRequestDto.addRequest(request);
        final UUID updateId = batchedRequestDto.addRequest(inventoryId, updateRequestDto);

        // Custom BatchedRequest whose response order is based on the id of the store update request
        return new BatchedRequest(batchedRequestDto) {

            // This custom comparator will ensure that the store update response is handled first,
            // then the other responses.
            @Override
            protected Iterable<Map.Entry<UUID, BatchedResponseElement>> getResponseIterable(BatchedResponseDto dto) {
                Set<Map.Entry<UUID, BatchedResponseElement>> values = dto.getResponses().entrySet();
                List<Map.Entry<UUID, BatchedResponseElement>> valueList =
                        new ArrayList<Map.Entry<UUID, BatchedResponseElement>>(values);
                // Puts the store update response first so the store list is current before the
                // caller's response is handled.
                Collections.sort(valueList, new Comparator<Map.Entry<UUID, BatchedResponseElement>>() {
                    @Override
                    public int compare(Map.Entry<UUID, BatchedResponseElement> lhs, Map.Entry<UUID, BatchedResponseElement> rhs) {
                        // All other pairs compare equal, and Collections.sort is stable, so the
                        // other responses keep their entry-set order.
                        if (lhs.getKey().equals(updateId))
                            return -1;
                        else if (rhs.getKey().equals(updateId))
                            return 1;
                        else
                            return 0;
                    }
                });
                return valueList;
            }
        };

    }

    private static TypedAsyncHttpResponseHandler<ProductListGetResponse> getTypedAsyncHttpResponseHandler(final StoreListener storeListener, final GenericPurchasingManager defaultPurchasingManager) {
        return new ProductListResponseHandler(new TypeToken<APIResponse<ProductListGetResponse>>() {},
                storeListener, defaultPurchasingManager
        );
    }

    static Map<String, String> getSkuPriceMapping(ArrayList<String> skusList, GenericPurchasingManager defaultPurchasingManager) {
        Map<String, String> skuPriceMapping = new HashMap<String, String>();
        // For every other store the map stays empty.
        if(Config.STORE == Enums.Store.GoogleCheckout) {
            Bundle skus = defaultPurchasingManager.getSkuDetails(skusList);
            ArrayList<String> detailsArrayList = skus.getStringArrayList("DETAILS_LIST");
            if (detailsArrayList != null && detailsArrayList.size() > 0) {
                for (String jsonDetails : detailsArrayList) {
                    try {
                        JSONObject item = JSONObjectInstrumentation.init(jsonDetails);
                        // An entry that fails to parse is logged and skipped, and a repeated
                        // productId keeps the later price.
                        skuPriceMapping.put(item.getString("productId"), item.getString("price"));
                    } catch (JSONException e) {
                        Timber.e(e, e.getMessage());
                    }
                }
            }
        }

        return skuPriceMapping;
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public static List<StoreCommodity> getCommodities() {
        return commodityList;
    }

    public static Date getLastFetched() {
        return cacheDate;
    }

    public static TimeLimitedSale getTimeLimitedSale() {
        return timeLimitedSale;
    }

    /**
     * False when no sale has been set.
     */
    public static boolean hasSpecialOffer() {
        return timeLimitedSale != null && timeLimitedSale.isActive();
    }

    public static class SaleActiveEvent {}
    public static class SaleEndedEvent {}
}
