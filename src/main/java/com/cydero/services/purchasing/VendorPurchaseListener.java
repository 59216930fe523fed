/*
 * Receives outcomes from a purchasing backend: receipt and signature on success, or error type and
 * code.
 */
package com.cydero.services.purchasing;

public interface VendorPurchaseListener {
    void onVendorPurchaseSuccess(String receipt, String signature, String vendorTransactionId, int purchaseType);

    void onVendorPurchaseFailure(int errorType, int errorCode, int purchaseType);
}
