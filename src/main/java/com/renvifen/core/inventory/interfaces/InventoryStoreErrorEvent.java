package com.renvifen.core.inventory.interfaces;

/**
 * Marker interface for inventory events that represent errors
 */
public interface InventoryStoreErrorEvent extends InventoryEvent {

}
