/*
 * Serializable holder for the unclaimed-rewards payload, a reward list and a version string. The
 * list is passed through Utils.emptyIfNull on read.
 */
package com.renvifen.core.lobby.api;

import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.List;

public class UnclaimedRewardsGetResponse implements Serializable
{
    private List<UnclaimedReward> unclaimedRewards;
    private String version;

    public List<UnclaimedReward> getUnclaimedRewards()
    {
        return Utils.emptyIfNull(unclaimedRewards);
    }

    public String getVersion()
    {
        return version;
    }
}
