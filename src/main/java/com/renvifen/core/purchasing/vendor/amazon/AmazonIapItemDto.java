/*
 * Describes one item entry of the Amazon SDK tester JSON, whose per-item values are the instance
 * fields.
 */
package com.renvifen.core.purchasing.vendor.amazon;

import com.google.gson.annotations.Expose;

public class AmazonIapItemDto {

    /**
     * Gson leaves static fields out, so TAG never appears in the JSON.
     */
    private static final String TAG = AmazonIapItemDto.class.getCanonicalName();

    @Expose
    private AmazonIapItemType itemType;

    @Expose
    private String price;

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String smallIconUrl;

    public AmazonIapItemDto(AmazonIapItemType itemType, String price, String title, String description, String smallIconUrl) {
        this.itemType = itemType;
        this.price = price;
        this.title = title;
        this.description = description;
        this.smallIconUrl = smallIconUrl;
    }

    /**
     * Lets the type be changed after construction, as the test harness does for consumables.
     */
    public void setItemType(AmazonIapItemType itemType) {
        this.itemType = itemType;
    }
}
