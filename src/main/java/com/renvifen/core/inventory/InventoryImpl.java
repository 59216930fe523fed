/*
 * Stores the inventory as a concurrent map from bucket name to a concurrent map of line items,
 * starting with the owned and gifts buckets. getItem creates a zero-quantity item on first lookup,
 * so getQuantity and adjust also add entries. adjust reports each non-zero change to analytics
 * with the balance before and after.
 */
package com.renvifen.core.inventory;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.dice.analytics.LeanPlumEvents;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InventoryImpl extends ConcurrentHashMap<String, ConcurrentHashMap<CommodityKey, InventoryLineItem>> implements Inventory {

    public InventoryImpl() {
        put("owned", new ConcurrentHashMap<CommodityKey, InventoryLineItem>());
        put("gifts", new ConcurrentHashMap<CommodityKey, InventoryLineItem>());
    }

    /**
     * The bucket must already exist: get(bucket) returns null for an unknown name, and the lookup
     * then throws NullPointerException. The new item is stored, so later calls return the same
     * object.
     */
    @Override
    public InventoryLineItem getItem(String bucket, CommodityKey commodityKey, CommodityCategoryKey categoryKey) {
        InventoryLineItem item = get(bucket).get(commodityKey);
        if (item == null) {
            item = new InventoryLineItem();
            item.setCategoryKey(categoryKey);
            item.setCommodityKey(commodityKey);
            item.setQuantity(0);
            get(bucket).put(commodityKey, item);
        }
        return item;
    }

    @Override
    public int getQuantity(String bucket, CommodityKey commodityKey, CommodityCategoryKey categoryKey) {
        return getItem(bucket, commodityKey, categoryKey).getQuantity();
    }
    
    /**
     * Keeps the bucket's items whose category equals categoryKey; categoryKey must not be null
     * because equals is called on it.
     */
    @Override
    public List<InventoryLineItem> getItems(String bucket, final CommodityCategoryKey categoryKey) {
        return FP.filter(new Predicate<InventoryLineItem>() {
            @Override
            public boolean apply(InventoryLineItem inventoryLineItem) {
                return categoryKey.equals(inventoryLineItem.getCategoryKey());
            }
        }, get(bucket).values());
    }
    
    @Override
    public void adjust(String bucket, CommodityKey commodityKey, CommodityCategoryKey categoryKey, int quantity) {
        InventoryLineItem item = getItem(bucket, commodityKey, categoryKey);
        int origBalance = item.getQuantity();;
        item.setQuantity(item.getQuantity() + quantity);
        int newBalance = item.getQuantity();;     
        // For example, a balance of 2 adjusted by 3 logs 2 and 5. An adjustment of 0 logs nothing
        // but still creates the item if it was missing.
        if(quantity!=0) {
            logInventoryChanged(commodityKey.getKey(), origBalance, newBalance);
        }
    }

    @Override
    public void clobber(String bucket, CommodityKey commodityKey, InventoryLineItem inventoryLineItem) {
        get(bucket).put(commodityKey, inventoryLineItem);
    }

    /**
     * Returns the stored map itself, so changes made through it change this inventory.
     */
    @Override
    public Map<CommodityKey, InventoryLineItem> getBucket(String bucket) {
        return get(bucket);
    }
    
    public static void logInventoryChanged(String commodityKey, int origBalance, int newBalance){
        Application.getAnalytics().log(new LeanPlumEvents.InventoryItemUsed(commodityKey, origBalance, newBalance));
    }
}
