/*
 * Declares an inventory keyed first by bucket name and then by commodity key. It offers lookups,
 * category filtering, adjustment by a relative quantity, whole-item replacement and access to one
 * bucket's map. It is Serializable, so an implementation can be saved whole.
 */
package com.renvifen.core.inventory;

import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Inventory extends Serializable {
    InventoryLineItem getItem(String bucket, com.renvifen.core.inventory.api.CommodityKey commodityKey, CommodityCategoryKey categoryKey);
    int getQuantity(String bucket, CommodityKey commodityKey, CommodityCategoryKey categoryKey);
    List<InventoryLineItem> getItems(String bucket, final CommodityCategoryKey categoryKey);
    void adjust(String bucket, CommodityKey commodityKey, CommodityCategoryKey categoryKey, int quantity);
    void clobber(String bucket, com.renvifen.core.inventory.api.CommodityKey commodityKey, InventoryLineItem inventoryLineItem);
    Map<CommodityKey, InventoryLineItem> getBucket(String bucket);
}
