/*
 * Builds a POST with no body that claims one reward-inbox entry. The game key from Config and the
 * reward id form the path.
 */
package com.renvifen.core.lobby.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class ClaimRewardPostRequest extends APIRequestWrapper
{
    private final String rewardId;

    public ClaimRewardPostRequest(String rewardId)
    {
        this.rewardId = rewardId;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        // Locale.US keeps formatting fixed; rewardId goes in as-is, so null yields the segment
        // "null".
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v4/%s/reward-inbox/claim/%s", Config.GAME, rewardId), null);
    }
}
