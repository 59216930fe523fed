/*
 * Builds an encrypted GET for one game at the v2 games path, with no body, so gameId only fills
 * the URL. Unlike the turn and do-over posts, it sets no request mode, so the APIRequest default
 * applies.
 */
package com.renvifen.core.game.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

public class V2GameGetRequest extends APIRequestWrapper
{
    private String gameId;

    public V2GameGetRequest(String gameId)
    {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v2/dice/games/%s", gameId), null);
        apiRequest.setEncrypted(true);
        return apiRequest;

    }
}
