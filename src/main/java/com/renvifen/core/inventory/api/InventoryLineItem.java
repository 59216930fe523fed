package com.renvifen.core.inventory.api;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.JsonParser;

import java.io.Serializable;
import java.util.Date;

/**
 * One commodity the user holds: its key, category and quantity, with the server's name, memo and
 * metadata for it. Also the unit of a local credit or debit (InventoryManager.requestCredit).
 */
public class InventoryLineItem implements Serializable {
    @Expose
    private int commodityId;

    @Expose
    private CommodityKey commodityKey;

    @Expose
    private CommodityCategoryKey categoryKey;

    @Expose
    private String commodityName;

    @Expose
    private int quantity;

    @Expose
    private String memo;

    @Expose
    private JsonElement metadata;

    @Expose
    private Date modifiedDate;

    public int getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public CommodityCategoryKey getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(CommodityCategoryKey categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getMemo() {
        return memo;
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    /**
     * The metadata read as the given class, whether the server sent it as a JSON object or as a
     * string holding JSON; null when there is none.
     */
    public <T> T getMetadataAs(Class<T> clazz) {
        if (metadata == null || metadata.isJsonNull()) {
            return null;
        }
        String json = metadata.isJsonPrimitive() ? metadata.getAsString() : metadata.toString();
        return JsonParser.getDeserializingInstance().fromJson(json, clazz);
    }
}
