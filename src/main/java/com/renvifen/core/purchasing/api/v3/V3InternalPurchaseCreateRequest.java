/*
 * Purchase-create request that names a commodity price id and a memo and posts to the game's
 * internal purchase path rather than the store receipt path.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3InternalPurchaseCreateRequest extends V3PurchaseCreateRequest {

    @Expose
    private int commodityPriceId;
    @Expose
    private String memo;

    /**
     * Runs the parent's no-argument constructor, so userId keeps its default of 0, the receipt
     * fields stay null, and bundle and store take their Config defaults.
     */
    public V3InternalPurchaseCreateRequest(int commodityPriceId, String memo) {
        this.commodityPriceId = commodityPriceId;
        this.memo = memo;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.POST,
                String.format(Locale.US, "/v3/iap/%s/internal", Config.GAME.toLowerString()),
                this);
        return request;
    }
}
