/*
 * Describes a commodity shown inline by its commodity key, category key and quantity.
 */
package com.renvifen.core.inventory;

import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;

public interface InlineDisplayableCommodity {
    CommodityKey getCommodityKey();
    CommodityCategoryKey getCommodityCategoryKey();
    int getQuantity();
}
