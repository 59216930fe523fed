/*
 * Holds the inventory response lists, each initialised empty. getGifts returns a new empty list
 * when gifts is null, so edits to that list are not kept. The other getters return their field as
 * it is.
 */
package com.renvifen.core.inventory.api;

import java.util.ArrayList;
import java.util.List;

public class InventoryGetResponse {

    private List<InventoryLineItem> items = new ArrayList<InventoryLineItem>();

    private List<SubscriptionItem> subscriptions = new ArrayList<SubscriptionItem>();

    private List<InventoryLineItem> gifts = new ArrayList<>();

    public List<InventoryLineItem> getItems() {
        return items;
    }

    public List<SubscriptionItem> getSubscriptions() {
        return subscriptions;
    }

    public List<InventoryLineItem> getGifts() {
        return gifts != null ? gifts : new ArrayList<InventoryLineItem>();
    }
}
