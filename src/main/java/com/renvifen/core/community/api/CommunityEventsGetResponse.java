/*
 * Response body for the community event list, carrying the events and a pending-reward-claims
 * flag.
 */
package com.renvifen.core.community.api;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.List;

public class CommunityEventsGetResponse implements Serializable {
    /**
     * Captures the generic type APIResponse<CommunityEventsGetResponse> so a JSON parser can
     * rebuild the wrapped response.
     */
    public static final TypeToken TYPE_TOKEN = new TypeToken<APIResponse<CommunityEventsGetResponse>>() {
    };

    private List<CommunityEvent> events;

    private boolean pendingRewardClaims;

    public List<CommunityEvent> getEvents() {
        // Passes the raw list through Utils.emptyIfNull rather than returning the field directly.
        return Utils.emptyIfNull(events);
    }

    public boolean isPendingRewardClaims() {
        return pendingRewardClaims;
    }
}
