/*
 * Holds a single value, the change in scratcher balance, which callers set and read.
 */
package com.renvifen.core.inventory;

public class InventoryChangeDetails {
    private int scratcherBalanceChange;

    public int getScratcherBalanceChange() {
        return scratcherBalanceChange;
    }

    public void setScratcherBalanceChange(int scratcherBalanceChange) {
        this.scratcherBalanceChange = scratcherBalanceChange;
    }
}
