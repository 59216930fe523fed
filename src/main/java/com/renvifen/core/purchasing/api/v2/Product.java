/*
 * Represents one entry of the v2 products response as a store commodity; only the id, title,
 * subtitle and SKU vary per product, and the price ids and denomination id are fixed at 0.
 */
package com.renvifen.core.purchasing.api.v2;

import com.renvifen.core.purchasing.api.StoreCommodity;

public class Product extends StoreCommodity {

    /**
     * These fields have no setters here, so they keep their defaults unless deserialization fills
     * them.
     */
    private int id;
    private String title;
    private String subTitle;

    public Product(String sku) {
        super(sku);
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int getPriceCategoryId() {
        return 0;
    }

    @Override
    public int getCommodityPriceId() {
        return 0;
    }

    @Override
    public int getCommodityId() {
        return id;
    }

    @Override
    public String getCommodityCategoryName() {
        // Every product reports this same category name, whatever its SKU.
        return "Bonus Roll";
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public int getDenominationCommodityId() {
        return 0;
    }

    @Override
    public String getIapSku() {
        // The IAP SKU is the SKU passed to the constructor.
        return getSku();
    }


    @Override
    public String getSubtitle() {
        return subTitle;
    }
}
