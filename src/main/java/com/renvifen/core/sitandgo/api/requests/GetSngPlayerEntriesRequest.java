/*
 * Builds a GET request for the current user's entries: all of them when roomId is null, or one
 * room's entries when it is set. Both paths use the game's lowercased name, and the request runs
 * in RequestMode.HIGH.
 */
package com.renvifen.core.sitandgo.api.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetSngPlayerEntriesRequest extends APIRequestWrapper {
    private String roomId = null;

    public GetSngPlayerEntriesRequest(String roomId){
        this.roomId = roomId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request;
        // A null roomId picks the list endpoint. A set id is lowercased, so "AbC" becomes
        // ".../me/entries/abc".
        if (roomId == null){
            request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH,"/v4/sit-and-go/%s/me/entries", Config.GAME.toLowerString()));
        }else {
            request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v4/sit-and-go/%s/me/entries/%s", Config.GAME.toLowerString(), roomId.toLowerCase()));
        }
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }

}
