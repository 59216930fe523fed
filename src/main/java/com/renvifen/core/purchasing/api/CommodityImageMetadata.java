/*
 * Holds one icon name string, readable only through its getter.
 */
package com.renvifen.core.purchasing.api;

public class CommodityImageMetadata {
    private String itemIconName;

    public String getItemIconName() {
        return itemIconName;
    }
}
