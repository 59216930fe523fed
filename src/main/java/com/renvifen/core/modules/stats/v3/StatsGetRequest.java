/*
 * Builds a v3 stats GET request for one or more users. It fills the path with the current game's
 * lowercased name and a comma-separated list of ids.
 */
package com.renvifen.core.modules.stats.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.util.Config;

public class StatsGetRequest extends APIRequestWrapper {

    private String userIds;
    private static final String ENDPOINT = "/v3/stats/{game}/{userIds}";

    /**
     * Joins the ids with commas and no spaces, and the first id gets no leading comma: ids 5, 7
     * and 9 give "5,7,9".
     */
    public StatsGetRequest(long... ids) {
        StringBuilder builder = new StringBuilder();
        for (long id : ids) {
            if (builder.length() == 0) {
                builder.append(id);
            } else {
                builder.append(",");
                builder.append(id);
            }
        }
        userIds = builder.toString();
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, ENDPOINT.replace("{game}", Config.GAME.toLowerString()).replace("{userIds}", userIds));
    }
}
