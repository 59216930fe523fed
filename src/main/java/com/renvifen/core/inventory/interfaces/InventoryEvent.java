package com.renvifen.core.inventory.interfaces;

/**
 * Marker interface for inventory events
 */
public interface InventoryEvent {}
