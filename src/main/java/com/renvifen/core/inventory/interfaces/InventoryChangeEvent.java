/*
 * Inventory event that carries one InventoryChangeDetails object, set in the constructor and
 * returned unchanged by the getter. It may be null, since no check is made.
 */
package com.renvifen.core.inventory.interfaces;

import com.renvifen.core.inventory.InventoryChangeDetails;

public class InventoryChangeEvent implements InventoryEvent {
    private final InventoryChangeDetails inventoryChangeDetails;

    public InventoryChangeEvent(InventoryChangeDetails inventoryChangeDetails) {
        this.inventoryChangeDetails = inventoryChangeDetails;
    }

    public InventoryChangeDetails getInventoryChangeDetails() {
        return inventoryChangeDetails;
    }
}
