/*
 * Builds a GET request listing the commodities of one vanity domain, with the domain key in the
 * path.
 */
package com.renvifen.core.vanity.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.vanity.api.models.VanityDomain;

public class CommodityListGetRequest extends APIRequestWrapper {

    private String mVanityDomain;

    public CommodityListGetRequest(VanityDomain vanityDomain) {
        // A null domain fails here, since only its key is kept.
        mVanityDomain = vanityDomain.getKey();
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format("/v4/commodity-list/dice/%s", mVanityDomain));
    }

}
