/*
 * Holds one original price as a float, readable only through its getter.
 */
package com.renvifen.core.purchasing.api;

public class CommodityOriginalPriceMetadata {

    private float originalPrice;

    public float getOriginalPrice() {
        return originalPrice;
    }
}
