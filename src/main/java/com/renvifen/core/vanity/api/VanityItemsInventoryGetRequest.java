/*
 * Builds a high-priority GET request for one user's inventory of vanity items in a given domain.
 */
package com.renvifen.core.vanity.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.vanity.api.models.VanityDomain;

import java.util.Locale;

public class VanityItemsInventoryGetRequest extends APIRequestWrapper {

    private long userId;
    private String mVanityDomain;

    public VanityItemsInventoryGetRequest(long userId, VanityDomain vanityDomain) {
        this.userId = userId;
        this.mVanityDomain = vanityDomain.getKey();
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.ENGLISH keeps the formatting independent of the device locale; user id 42 gives a
        // path starting /v3/inventory/dice/42/ and then the domain key.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v3/inventory/dice/%s/%s", userId, mVanityDomain));
        // Marks the request HIGH for the batching layer.
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }

}
