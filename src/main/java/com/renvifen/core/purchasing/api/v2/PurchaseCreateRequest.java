/*
 * Describes the signed POST that submits a store receipt for one user. Only the store, receipt
 * data, signature and store user id carry @Expose; the user id goes into the path, and the IAP
 * context is only held for callers through its getter and setter.
 */
package com.renvifen.core.purchasing.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.Locale;

public class PurchaseCreateRequest extends APIRequestWrapper {

    /**
     * With a userId of 42 the path becomes /v2/dice/users/42/purchases/; Locale.US keeps the
     * digits ASCII.
     */
    private static final String ENDPOINT = "/v2/dice/users/%d/purchases/";

    private Enums.IapContext context;
    @Expose private int store;
    @Expose private String storeReceiptData;
    @Expose private String storeReceiptSignature;
    @Expose private String storeUserId;

    private long userId;

    public PurchaseCreateRequest(long wbUserId, com.renvifen.core.api.enums.Enums.Store aStore, String receipt, String signature, String storeUserId) {
        this.userId = wbUserId;
        // The store is sent as its enum ordinal, so reordering Enums.Store constants changes
        // what the server receives.
        this.store = aStore.ordinal();
        this.storeReceiptData = receipt;
        this.storeReceiptSignature = signature;
        this.storeUserId = storeUserId;
    }

    public Enums.IapContext getContext() {
        return context;
    }

    public void setContext(Enums.IapContext context) {
        this.context = context;
    }

    public String getStoreReceiptData() {
        return storeReceiptData;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The request object itself is passed as the body, and the request is marked signed with
        // GAMES server affinity.
        APIRequest request = new APIRequest("post", String.format(Locale.US, ENDPOINT, userId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        request.setSigned(true);
        return request;
    }
}
