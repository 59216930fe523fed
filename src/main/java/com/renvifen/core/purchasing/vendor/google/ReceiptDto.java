/*
 * Holds one purchase receipt's fields for Gson. @Expose only matters to a Gson built to skip
 * unexposed fields. Only the purchase token has a getter.
 */
package com.renvifen.core.purchasing.vendor.google;

import com.google.gson.annotations.Expose;

public class ReceiptDto {
    private static final String TAG = ReceiptDto.class.getCanonicalName();
    @Expose
    private String orderId;
    @Expose
    private String packageName;
    @Expose
    private String productId;
    @Expose
    private long purchaseTime;
    @Expose
    private int purchaseState;
    @Expose
    private String developerPayload;
    @Expose
    private String purchaseToken;

    public String getPurchaseToken() {return this.purchaseToken;}
}
