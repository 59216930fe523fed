/*
 * Told of a purchase: the store and game SKUs, the amount in US cents, and the currency code.
 */
package com.cydero.ads.utils.iap;

public interface IapEventListener {
    void reportIapEvent(String storeSku, String gameSku, int amountUSCents, String currencyCode);
}
