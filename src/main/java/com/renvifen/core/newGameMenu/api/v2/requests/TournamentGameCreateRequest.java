/*
 * Requests entry to a tournament by id, with the start context and the expected entry commodity
 * and cost. A cost override flag can set the expected cost to zero before the request is sent.
 */
package com.renvifen.core.newGameMenu.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;

public class TournamentGameCreateRequest extends GameCreateRequest {

    @Expose
    private String tournamentId;

    @Expose
    private CommodityKey expectedEntryCommodityKey;

    @Expose
    private int expectedEntryCost;

    @Expose
    private boolean incentivizedVideoOverrideCost;

    public TournamentGameCreateRequest(Enums.StartContext startContext, String tournamentId, CommodityKey expectedEntryCommodityKey, int expectedEntryCost, boolean useCostOverride) {
        super(startContext);
        this.tournamentId = tournamentId;
        this.expectedEntryCommodityKey = expectedEntryCommodityKey;
        this.expectedEntryCost = expectedEntryCost;
        this.incentivizedVideoOverrideCost = useCostOverride;

        // When the override is set, the stored cost becomes 0 whatever was passed: a cost of 50
        // with useCostOverride true sends 0, and with false it sends 50. The commodity key is kept
        // in both cases.
        if(incentivizedVideoOverrideCost){
            this.expectedEntryCost = 0;
        }
    }

    @Override protected String getEndpoint() {
        return "/v4/dice/games/tournament";
    }
}
