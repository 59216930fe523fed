/*
 * Builds the GET request for the configured game's product list, with platform, bundle and store
 * sent as parameters.
 */
package com.renvifen.core.purchasing.api.v2;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class ProductsGetRequest extends APIRequestWrapper {

    /**
     * %s takes Config.GAME; for a game value of "dice" the path becomes /v2/dice/config/products/.
     */
    private static final String ENDPOINT = "/v2/%s/config/products/";

    @Override
    public APIRequest toAPIRequest() {
        StringBuilder params = new StringBuilder();
        // The parameters come out as platform=<platform>&bundle=<bundle>&store=<store>, in that
        // order.
        params.append("platform=" + Enums.Platform.Android)
              .append("&bundle=").append(Config.BUNDLE);
        params.append("&store=").append(Config.STORE);

        return new APIRequest("get", String.format(Locale.US, ENDPOINT, Config.GAME), params.toString());
    }
}
