/*
 * Builds a POST that asks for a do-over of the current game in a tower, sending the game id and
 * the count of bonus rolls spent in the body. The tower id only fills the path, and the request is
 * marked with RequestMode.HIGH before it is returned.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;

public class DmsDoOverPostRequest extends APIRequestWrapper {

    /**
     * Not exposed; read only by toAPIRequest to fill the tower segment of the path.
     */
    private String towerId;

    @Expose
    private String gameId;

    @Expose
    private int bonusRollsSpent;

    public DmsDoOverPostRequest(String towerId, String gameId, int bonusRollsSpent) {
        this.towerId = towerId;
        this.gameId = gameId;
        this.bonusRollsSpent = bonusRollsSpent;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST,
                                                String.format("/v4/dice/dms/me/towers/%s/game/do-over", this.towerId),
                                                this);
        apiRequest.setRequestMode(RequestMode.HIGH);
        return apiRequest;
    }
}
