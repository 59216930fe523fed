/*
 * Builds a DELETE request that unequips whatever is equipped in one domain, sending this object as
 * the body.
 */
package com.renvifen.core.vanity.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.vanity.api.models.VanityDomain;

public class UnequipItemDeleteRequest extends APIRequestWrapper {

    @Expose
    private VanityDomain vanityItem;

    public UnequipItemDeleteRequest(VanityDomain vanityDomain) {
        this.vanityItem = vanityDomain;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Only the exposed domain field goes into the body; the path carries no domain.
        return new APIRequest(HttpMethod.DELETE, "/v4/vanity/dice", this);
    }
}
