// Stand-in for the Amazon In-App Purchasing SDK v1 (not served here): only the members this app
// calls.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    private final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
    }

    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }

    Context getContext() {
        return context;
    }
}
