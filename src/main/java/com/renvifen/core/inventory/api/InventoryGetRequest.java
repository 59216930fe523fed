/*
 * Builds the API request that fetches the inventory for the configured game, using a GET to
 * /v3/inventory/ followed by Config.GAME, with the request mode set to HIGH.
 */
package com.renvifen.core.inventory.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class InventoryGetRequest extends APIRequestWrapper {
    @Override
    public APIRequest toAPIRequest() {
        APIRequest rRequest = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v3/inventory/%s", Config.GAME));
        rRequest.setRequestMode(RequestMode.HIGH);
        return rRequest;
    }
}
