package com.renvifen.core.social.aid.api;

import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Aid inbox get response
 */
public class AidInboxGetResponse {
    private static final String TAG = AidInboxGetResponse.class.getCanonicalName();

    List<AcceptedDto> aidReceived;
    List<RequestedDto> aidRequested;
    List<AcceptedDto> invitableAidRequested;

    /**
     * getAidReceived sent TO current user
     *
     * @return list of accepted requests
     */
    public List<AcceptedDto> getAidReceived() {
        // A null list becomes a new empty list on every call. Items added to that list are not
        // kept.
        return aidReceived != null ? aidReceived : new ArrayList<AcceptedDto>();
    }

    /**
     * InvitableAidRequested sent BY current user, but not accepted by the recipient
     *
     * @return list of requests
     */
    public List<AcceptedDto> getInvitableAidRequested() {
        return invitableAidRequested != null ? invitableAidRequested : new ArrayList<AcceptedDto>();
    }

    /**
     * AidRequested sent BY current user, and accepted by the recipient
     *
     * @return list of requests
     */
    public List<RequestedDto> getAidRequested() {
        return aidRequested != null ? aidRequested : new ArrayList<RequestedDto>();
    }
}
