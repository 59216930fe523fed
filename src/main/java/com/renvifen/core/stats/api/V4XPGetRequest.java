/*
 * Builds a GET request for XP of the given user ids for the game in Config, passing this object
 * with its exposed fields.
 */
package com.renvifen.core.stats.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4XPGetRequest extends APIRequestWrapper {
    @Expose
    private boolean includeLevels;
    @Expose
    private long[] ids;

    public V4XPGetRequest(final long... ids) {
        // The constructor always sets includeLevels to false.
        this.includeLevels = false;
        this.ids = ids;
    }

    @Override
    public APIRequest toAPIRequest() {
        // %s uses Config.GAME's string form, with Locale.US fixing the formatting.
        return new APIRequest(HttpMethod.GET,
                String.format(Locale.US, "/v4/xp/%s", Config.GAME), this);
    }
}
