/*
 * Price of one resurrection: an amount plus the commodity key that names what is spent.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;

public class ResurrectionOption implements Serializable {
    private int cost;
    private CommodityKey costKey;

    public int getCost() {
        return cost;
    }

    public CommodityKey getCostKey() {
        return costKey;
    }
}
