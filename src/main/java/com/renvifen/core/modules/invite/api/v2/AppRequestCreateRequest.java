/*
 * Describes a request that records an app request sent to a list of recipient ids. The constructor
 * sets every exposed field, and toAPIRequest passes this object to a POST on the requests
 * endpoint. The payload carries the request id, the sender id, the entity type, a promo id, an
 * offer code and an incentivized flag.
 */
package com.renvifen.core.modules.invite.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;

import java.util.ArrayList;

public class AppRequestCreateRequest extends APIRequestWrapper
{
    @Expose
    private ArrayList<String> recipientFacebookUids;

    @Expose
    private String           facebookRequestId;

    @Expose
    private String           senderFacebookUid;

    @Expose
    private Enums.AppRequestEntityType    entityType;

    @Expose
    private String           promoId;
    
    @Expose
    private String         offerCode;
    
    @Expose
    private boolean         isIncentivized;

    /**
     * The endpoint is fixed, so every instance posts to the same path. The recipients travel in
     * the body rather than in the URL.
     */
    private static final String ENDPOINT = "/v2/requests";

    public AppRequestCreateRequest(ArrayList<String> recipientFacebookUids, String facebookRequestId,
            String senderFacebookUid, Enums.AppRequestEntityType entityType, String promoId, String offerCode, boolean isIncentivized)
    {
        this.recipientFacebookUids = recipientFacebookUids;
        this.facebookRequestId = facebookRequestId;
        this.senderFacebookUid = senderFacebookUid;
        this.entityType = entityType;
        this.promoId = promoId;
        this.offerCode = offerCode;
        this.isIncentivized = isIncentivized;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        return new APIRequest(HttpMethod.POST, ENDPOINT, this);
    }
}
