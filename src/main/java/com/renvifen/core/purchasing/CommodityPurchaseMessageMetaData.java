/*
 * Gson model for a commodity's metadata; only the exposed "Core_PurchaseMessage" entry is read,
 * and message stays null when that key is absent.
 */
package com.renvifen.core.purchasing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommodityPurchaseMessageMetaData {
    private static final String TAG = CommodityPurchaseMessageMetaData.class.getCanonicalName();

    @Expose @SerializedName("Core_PurchaseMessage") private String message;

    public String getMessage() {
        return message;
    }
}
