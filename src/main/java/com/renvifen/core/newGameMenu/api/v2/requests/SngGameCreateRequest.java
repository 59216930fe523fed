/*
 * Requests a sit-and-go game for a tier id, sending the start context and the entry commodity and
 * cost the client expects to the sit-and-go endpoint.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;

public class SngGameCreateRequest extends GameCreateRequest {

    @Expose
    private int sitAndGoTierId;

    @Expose
    private CommodityKey expectedEntryCommodityKey;

    @Expose
    private int expectedEntryCost;

    /**
     * The arguments run start context, tier id, commodity key, then cost, unlike the ranked
     * request, where the cost comes before the key.
     */
    public SngGameCreateRequest(Enums.StartContext startContext, int sitAndGoTierId, CommodityKey expectedEntryCommodityKey, int expectedEntryCost) {
        super(startContext);
        this.sitAndGoTierId = sitAndGoTierId;
        this.expectedEntryCommodityKey = expectedEntryCommodityKey;
        this.expectedEntryCost = expectedEntryCost;
    }

    @Override protected String getEndpoint() {
        return "/v4/dice/games/sit-and-go";
    }
}
