/*
 * Builds a POST that resurrects the game in a tower, sending the game id and a flag for the
 * incentivized-video cost override in the body. The tower id fills the path, and the request is
 * marked with RequestMode.HIGH.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;

public class DmsResurrectRequest extends APIRequestWrapper {

    private String towerId;
    @Expose private String gameId;
    /**
     * The false initializer is always overwritten, because the only constructor sets this field
     * from its argument.
     */
    @Expose private boolean incentivizedVideoOverrideCost = false;

    public DmsResurrectRequest(String towerId, String gameId, boolean useIncentivizedVideoOverrideCost) {
        this.towerId = towerId;
        this.gameId = gameId;
        this.incentivizedVideoOverrideCost = useIncentivizedVideoOverrideCost;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format("/v4/dice/dms/me/towers/%s/game/resurrect", towerId),
                this);
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
