/*
 * Builds the request that asks the server to redo a turn in one game, as an encrypted POST with
 * the game id in the path. The object passes itself as the body, so its @Expose fields are what a
 * Gson serializer that honours @Expose would send.
 */
package com.renvifen.core.game.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class DoOverPostRequest extends APIRequestWrapper
{
    @Expose private String gameId;
    @Expose private int bonusRollsSpent;

    public DoOverPostRequest(String gameId, int bonusRollsSpent)
    {
        this.gameId = gameId;
        this.bonusRollsSpent = bonusRollsSpent;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.POST,
                String.format(Locale.ENGLISH, "/v4/Dice/do-over/%s", gameId), this);

        // HIGH is the same request mode TurnCreateRequest uses, so do-overs are queued like normal
        // turn posts.
        request.setRequestMode(RequestMode.HIGH);
        request.setEncrypted(true);
        return request;
    }
}
