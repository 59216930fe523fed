/*
 * Builds the request that asks the server for the purchasable product list. The constructor
 * snapshots the storefront variables and the configured bundle and store. toAPIRequest sends this
 * object as the body of a POST to the game's product path.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.util.Config;

import java.util.Map;

public class ProductListGetRequest extends APIRequestWrapper {

    @Expose Map<String, String> storefrontVariableValues;

    @Expose
    private Enums.Bundle bundle;
    @Expose
    private Enums.Store store;


    public ProductListGetRequest() {
        storefrontVariableValues = Plum.getStoreFrontVarMap();

        bundle = Config.BUNDLE;
        store = Config.STORE;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The {game} placeholder is replaced with the lowercase game name, so a game whose
        // lowercase form is "chess" yields /v3/iap/chess/all.
        APIRequest request = new APIRequest(
                HttpMethod.POST,
                "/v3/iap/{game}/all".replace("{game}", Config.GAME.toLowerString()),
                this);
        return request;
    }
}
