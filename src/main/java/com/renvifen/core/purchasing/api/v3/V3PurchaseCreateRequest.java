/*
 * Sends a store receipt to the server to create a purchase. The four-argument constructor fills in
 * the receipt fields and reads the user id from Preferences. toAPIRequest posts the object to the
 * game's purchase path, and subclasses reuse the field defaults while overriding the endpoint.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.Locale;

public class V3PurchaseCreateRequest extends APIRequestWrapper {
    @Expose
    private long userId;
    /**
     * Field initializers run before either constructor body, so bundle and store start with their
     * Config values; the four-argument constructor then replaces store.
     */
    @Expose
    private Enums.Bundle bundle = Config.BUNDLE;
    @Expose
    private Enums.Store store = Config.STORE;
    @Expose
    private String storeReceiptData;
    @Expose
    private String storeReceiptSignature;

    @Expose
    private String storeUserId;

    public V3PurchaseCreateRequest() { }

    public V3PurchaseCreateRequest(Enums.Store store, String storeReceiptData, String storeReceiptSignature, String storeUserId) {
        this.store = store;
        this.storeReceiptData = storeReceiptData;
        this.storeReceiptSignature = storeReceiptSignature;
        this.storeUserId = storeUserId;

        // The value is read once, at construction, so the request carries whatever user id
        // Preferences held at that moment.
        userId = Preferences.getInstance().getUserId();
    }

    public String getStoreReceiptData() {
        return storeReceiptData;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.POST,
                String.format(Locale.US, "/v3/iap/%s/", Config.GAME.toLowerString()),
                this);
        return request;
    }
}
