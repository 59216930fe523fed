package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Credits (positive quantity) or debits (negative) one commodity on the server's ledger. It posts
 * to the inventory path that InventoryGetRequest reads, and the answer is the whole inventory
 * after the change.
 */
public class CommodityCreditRequest extends APIRequestWrapper {
    /**
     * Boxed, so it is left out of the body until set.
     */
    @Expose
    private Integer commodityId;
    @Expose
    private CommodityKey commodityKey;
    @Expose
    private int quantity;
    @Expose
    private String memo;
    @Expose
    private Enums.LedgerEntryType ledgerEntryType;
    @Expose
    private String referenceId;

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setLedgerEntryType(Enums.LedgerEntryType ledgerEntryType) {
        this.ledgerEntryType = ledgerEntryType;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, "/v3/inventory/%s", Config.GAME), this);
    }
}
