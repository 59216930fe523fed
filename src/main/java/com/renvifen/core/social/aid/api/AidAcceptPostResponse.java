package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.social.aid.api.dto.AcceptResponseDto;

import java.util.Map;

/**
 * Aid accept response
 */
public class AidAcceptPostResponse {
    private static final String TAG = AidAcceptPostResponse.class.getCanonicalName();

    /**
     * Results are keyed by the ids sent in the accept request. Unlike the inbox getters,
     * getResults returns null when the body has no results.
     */
    @Expose
    Map<String, AcceptResponseDto> results;

    /**
     * Response for each requested item
     *
     * @return mapping ids to responses
     */
    public Map<String, AcceptResponseDto> getResults() {
        return results;
    }
}
