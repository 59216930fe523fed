package com.renvifen.core.purchasing;

import android.os.Handler;
import android.os.Looper;

import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.ProductListGetResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Turns a product list into the store's commodity list. It asks the store for the SKU details, so
 * it runs off the main thread (ProductListResponseHandler); the listener is called on the main
 * thread.
 */
final class ProductListHelper {

    private ProductListHelper() {
    }

    /**
     * Gives each commodity its price category and the store's localized price (for a sale item also
     * the localized price of its original SKU), sorts them, replaces StoreHelper's cached list and
     * sale, and hands the listener (which may be null) this fetch's list: the cached one may be refilled by
     * another fetch meanwhile.
     */
    static void labelStoreCommodities(ProductListGetResponse data, final StoreListener listener, GenericPurchasingManager manager) {
        List<StoreCommodity> commodities = new ArrayList<StoreCommodity>();
        ArrayList<String> skus = new ArrayList<String>();
        for (Map.Entry<Integer, List<StoreCommodity>> priceCategory : data.getPriceCategories().entrySet()) {
            if (priceCategory.getValue() == null) {
                continue;
            }
            for (StoreCommodity commodity : priceCategory.getValue()) {
                commodity.setPriceCategory(priceCategory.getKey());
                commodities.add(commodity);
                if (commodity.getIapSku() != null) {
                    skus.add(commodity.getIapSku());
                }
                String originalSku = getOriginalSku(commodity);
                if (originalSku != null) {
                    skus.add(originalSku);
                }
            }
        }

        Map<String, String> skuPriceMapping = StoreHelper.getSkuPriceMapping(skus, manager);
        for (StoreCommodity commodity : commodities) {
            String localizedPrice = skuPriceMapping.get(commodity.getIapSku());
            if (localizedPrice != null) {
                commodity.setLocalizedPrice(localizedPrice);
            }
            String originalSku = getOriginalSku(commodity);
            if (originalSku != null && skuPriceMapping.get(originalSku) != null) {
                commodity.setOriginalLocalizedPrice(skuPriceMapping.get(originalSku));
            }
        }
        Collections.sort(commodities);

        StoreHelper.commodityListReadWriteLock.writeLock().lock();
        try {
            StoreHelper.commodityList.clear();
            StoreHelper.commodityList.addAll(commodities);
            StoreHelper.cacheDate = new Date();
            StoreHelper.timeLimitedSale = data.getActiveSale();
        } finally {
            StoreHelper.commodityListReadWriteLock.writeLock().unlock();
        }

        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCommoditiesLoaded(commodities);
                }
            });
        }
    }

    /**
     * The SKU a sale item was sold under before the sale, or null for other items.
     */
    private static String getOriginalSku(StoreCommodity commodity) {
        if (!commodity.isOnSale() || commodity.getMetadata() == null) {
            return null;
        }
        return commodity.getOriginalSku();
    }
}
