/*
 * Describes a GET of the v4 content list, whose path is built from the game, the device form
 * factor, the fidelity and the content version.
 */
package com.renvifen.core.content.api.v4;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Utils;

import java.util.Locale;

public class ContentGetRequest extends APIRequestWrapper {
    private String version;
    /**
     * This is evaluated once, when the request is constructed, so a later change in the device or
     * fidelity settings does not alter an existing request.
     */
    private int formFactor = Config.isLargeTablet() ? 3 : 1; // 3 for large tablets, 1 otherwise
    private String fidelity = Utils.getFidelity();

    public ContentGetRequest() {
        super();
    }

    public ContentGetRequest(final String version) {
        super();
        this.version = version;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the %d digits ASCII. With form factor 3 the path reads
        // /v4/content/<game>/3/<fidelity>/<version>.
        return new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/content/%s/%d/%s/%s", Config.GAME, formFactor, fidelity, version), this);
    }
}
