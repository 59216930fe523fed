/*
 * Holds one original SKU string, readable only through its getter.
 */
package com.renvifen.core.purchasing.api;

public class CommodityOriginalSkuMetadata {

    private String originalSku;

    public String getOriginalSku() {
        return originalSku;
    }
}
