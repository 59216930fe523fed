/*
 * Describes one achievement reward as a commodity key and a quantity, in the form
 * InlineDisplayableCommodity expects, with setters filling both values.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.inventory.InlineDisplayableCommodity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;

public class AchievementRewardDto implements InlineDisplayableCommodity {

    private CommodityKey commodityKey;
    private int quantity;

    @Override
    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    @Override
    public CommodityCategoryKey getCommodityCategoryKey() {
        // No category is stored, so this always returns null.
        return null;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
