/*
 * Callback with three outcomes for whether a sit-and-go tier can be entered: free, available at a
 * cost with its rank rewards, or unavailable.
 */
package com.renvifen.core.sitandgo.interfaces;

import com.renvifen.core.sitandgo.api.models.RankReward;

import java.util.List;

public interface CanEnterSitAndGoTierHandler
{
    public void onTournamentFree();

    public void onTournamentAvailableAndNotFree(List<RankReward> rewards);

    public void onNoTournamentAvailable();
}
