/*
 * Builds a bodyless GET request to the same path that the equip and unequip requests use, fetching
 * what is equipped.
 */
package com.renvifen.core.vanity.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

public class EquippedItemGetRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, "/v4/vanity/dice");
    }

}
