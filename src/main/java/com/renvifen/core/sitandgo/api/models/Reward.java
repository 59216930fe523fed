/*
 * Describes one commodity reward by its commodity key, category key and quantity. It serves them
 * through the InlineDisplayableCommodity getters, so a reward can go wherever that interface is
 * accepted. The fields are only read here and never set.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.InlineDisplayableCommodity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;

public class Reward implements InlineDisplayableCommodity, Serializable {

    @Expose
    private CommodityKey commodityKey;

    @Expose
    private CommodityCategoryKey categoryKey;

    /**
     * Stays 0 when no value is ever assigned.
     */
    @Expose
    private int quantity;


    @Override
    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    @Override
    public CommodityCategoryKey getCommodityCategoryKey() {
        return categoryKey;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }
}
