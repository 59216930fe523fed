// Stand-in for the Amazon In-App Purchasing SDK v1 (not served here): only the members this app
// calls. The unpaid stand-in never makes one.
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;
    private final String itemType;
    private final String purchaseToken;
    private final String subscriptionPeriod;

    Receipt(String sku, String itemType, String purchaseToken, String subscriptionPeriod) {
        this.sku = sku;
        this.itemType = itemType;
        this.purchaseToken = purchaseToken;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
