/*
 * Builds a POST request that hides one of the current user's room entries, with the room id
 * lowercased into the path and the request set to RequestMode.HIGH.
 */
package com.renvifen.core.sitandgo.api.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class HideStandingsRequest extends APIRequestWrapper {
    private String roomId;

    public HideStandingsRequest(String roomId){
        this.roomId = roomId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // roomId must be non-null. A null id is accepted by the constructor but throws
        // NullPointerException here, when toAPIRequest runs.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH,"/v4/sit-and-go/%s/me/entries/%s/hide", Config.GAME.toLowerString(), roomId.toLowerCase()));
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }

}
