/*
 * Requests a ranked game for a season, sending the entry cost and commodity the client expects to
 * pay.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;

public class RankedGameCreateRequest extends GameCreateRequest {

    @Expose
    private String seasonKey;
    @Expose
    private int expectedEntryCost;
    @Expose
    private CommodityKey expectedEntryCommodityKey;

    public RankedGameCreateRequest(String seasonKey, int expectedEntryCost, CommodityKey expectedCommodityKey) {
        // The start context is fixed to Random, so no caller choice reaches it.
        super(Enums.StartContext.Random);
        this.seasonKey = seasonKey;
        this.expectedEntryCost = expectedEntryCost;
        // The constructor parameter expectedCommodityKey fills the expectedEntryCommodityKey
        // field, and that field name is what gets serialized.
        this.expectedEntryCommodityKey = expectedCommodityKey;
    }

    @Override protected String getEndpoint() {
        return "/v4/dice/games/ranked";
    }
}
