/*
 * Describes one reward as a commodity key, a category key stored as plain text, and a quantity,
 * served through the inline displayable commodity interface.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.InlineDisplayableCommodity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;

public class SitAndGoReward implements InlineDisplayableCommodity, Serializable {

    @Expose
    private CommodityKey commodityKey;

    @Expose
    private String commodityCategoryKey;

    @Expose
    private int quantity;

    @Override
    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    @Override
    public CommodityCategoryKey getCommodityCategoryKey() {
        // Each call wraps the stored string in a new CommodityCategoryKey, so callers get a
        // separate instance every time.
        return new CommodityCategoryKey(commodityCategoryKey);
    }

    @Override
    public int getQuantity() {
        return quantity;
    }
}
