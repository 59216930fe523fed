/*
 * Holds the server's reply to a purchase: the gifts, the inventory line items and the purchased
 * commodities.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;

public class V3PurchaseCreateResponse {

    @Expose
    private List<InventoryLineItem> gifts;
    @Expose
    private List<InventoryLineItem> inventory;
    @Expose
    private List<StoreCommodity> purchasedItems;

    /**
     * Each getter returns a new empty list when its field is null, so callers can iterate without
     * a null check; that list is not stored, so adding to it leaves the response unchanged.
     */
    public List<StoreCommodity> getPurchases() {
        return (purchasedItems != null) ? purchasedItems : new ArrayList<StoreCommodity>();
    }

    public List<InventoryLineItem> getInventory() {
        return (inventory != null) ? inventory : new ArrayList<InventoryLineItem>();
    }

    public List<InventoryLineItem> getGifts() {
        return (gifts != null) ? gifts : new ArrayList<InventoryLineItem>();
    }
}
