/*
 * Callback for an inventory update: one method for success, one for failure with an integer code.
 */
package com.renvifen.core.inventory.interfaces;

public interface InventoryUpdateListener {
    public void onUpdateSuccess();
    public void onUpdateFailure(int failCode);
}
