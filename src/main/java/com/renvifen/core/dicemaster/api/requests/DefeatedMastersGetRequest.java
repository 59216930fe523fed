/*
 * Builds a GET for the player's history in one season, with the season key in the path and an
 * optional cutoff date and a page size carried as exposed fields. The constructor formats the Date
 * once, so toAPIRequest only has to assemble the path.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DefeatedMastersGetRequest extends APIRequestWrapper {

    /**
     * Not exposed; toAPIRequest reads it only to fill the last path segment, e.g. key s1 gives
     * ".../dms/me/history/s1".
     */
    private String seasonKey;

    @Expose
    private String before;

    @Expose
    private int pageSize;

    public DefeatedMastersGetRequest(String seasonKey, Date before, int pageSize) {
        this.seasonKey = seasonKey;
        // A null date leaves before unset. Any other date becomes text in the pattern yyyy-MM-dd,
        // using US locale rules and the default time zone.
        if (before != null) {
            this.before = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(before);
        }
        this.pageSize = pageSize;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET,
                String.format(Locale.ENGLISH, "/v4/%s/dms/me/history/%s", Config.GAME.toLowerString(),
                        seasonKey), this);
    }
}
