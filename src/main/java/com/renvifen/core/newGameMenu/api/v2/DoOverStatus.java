/*
 * Read-only view of a player's do-over allowance: the commodity and amount it costs, the counts
 * available, free and left in the game, and a global free flag. Only the global free flag has a
 * setter in this class.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;

public class DoOverStatus implements Serializable {
    private CommodityCategoryKey costCommodityCategoryKey;
    private CommodityKey costCommodityKey;
    private int cost;
    private int numberAvailable;
    private int freeNumberAvailable;
    private int numberRemainingInGame;

    private boolean hasGlobalFreeDoOver;

    public CommodityCategoryKey getCostCommodityCategoryKey() {
        return costCommodityCategoryKey;
    }

    public CommodityKey getCostCommodityKey() {
        return costCommodityKey;
    }

    public int getCost() {
        return cost;
    }

    public int getNumberAvailable() {
        return numberAvailable;
    }

    public int getFreeNumberAvailable() {
        return freeNumberAvailable;
    }

    public int getNumberRemainingInGame() {
        return numberRemainingInGame;
    }

    /**
     * The name has no get or is prefix, so tools that look for bean getters do not treat it as a
     * property.
     */
    public boolean hasGlobalFreeDoOver() {
        return hasGlobalFreeDoOver;
    }

    public void setHasGlobalFreeDoOver(boolean hasGlobalFreeDoOver) {
        this.hasGlobalFreeDoOver = hasGlobalFreeDoOver;
    }
}
