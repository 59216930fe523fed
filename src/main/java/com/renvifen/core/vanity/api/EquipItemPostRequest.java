/*
 * Builds the POST request that equips one item in a domain; the object itself is the request body,
 * so only its two exposed fields are sent.
 */
package com.renvifen.core.vanity.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;

public class EquipItemPostRequest extends APIRequestWrapper {

    @Expose
    private VanityDomain vanityItem;

    @Expose
    private CommodityKey commodityKey;

    public EquipItemPostRequest(VanityDomain vanityDomain, VanityItem vanityItem) {
        // The field named vanityItem holds the domain, and the body carries it under that field
        // name.
        this.vanityItem = vanityDomain;
        this.commodityKey = vanityItem.getCommodityKey();
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, "/v4/vanity/dice", this);
    }

}
