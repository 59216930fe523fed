/*
 * Holds a list of inventory line items, marked with @Expose so that a Gson set to require exposure
 * still reads and writes it.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Inventory {
    @Expose
    private List<InventoryLineItem> lineItems;

    public List<InventoryLineItem> getLineItems() {
        return lineItems;
    }

    public void setLineItems(List<InventoryLineItem> lineItems) {
        this.lineItems = lineItems;
    }
}
