/*
 * Holds one original quantity as an int, readable only through its getter.
 */
package com.renvifen.core.purchasing.api;

public class CommodityOriginalQuantityMetadata {

    private int originalQuantity;

    public int getOriginalQuantity() {
        return originalQuantity;
    }
}
