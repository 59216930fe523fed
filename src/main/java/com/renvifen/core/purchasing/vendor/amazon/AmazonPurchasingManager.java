/*
 * Connects the generic purchasing manager to the Amazon in-app purchasing SDK. initialize
 * registers an observer; once the SDK is available the observer asks for the user id, and
 * onPurchase starts an SDK purchase request for a SKU. The SDK's purchase response is handled in
 * an AsyncTask: a successful one has its purchase token submitted as a receipt together with the
 * Amazon user id, while any other status is logged and then reported on the main thread through
 * onError and an analytics failure event. destroy, restorePurchases and onPurchaseCredited do
 * nothing for this vendor.
 */
package com.renvifen.core.purchasing.vendor.amazon;

import android.app.Activity;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.OnActivityResultObservable;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

public class AmazonPurchasingManager extends GenericPurchasingManager {

    private static final String TAG = AmazonPurchasingManager.class.getCanonicalName();

    @Override
    public void initialize(Activity parent, OnActivityResultObservable observable, GenericPurchasingListener listener) {
        // The observable and listener are not kept; only the observer, which holds a reference to
        // this manager, is registered.
        PurchasingObserver purchasingObserver = new PurchasingObserver(parent, this);
        PurchasingManager.registerObserver(purchasingObserver);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void restorePurchases() {
    }

    @Override
    protected void onPurchase(String sku) {
        // The result comes back through PurchasingObserver.onPurchaseResponse, not from this call.
        PurchasingManager.initiatePurchaseRequest(sku);
    }

    @Override
    protected void onPurchaseCredited(String raw) {
        //no callbacks
    }

    public class PurchasingObserver extends BasePurchasingObserver {

        private AmazonPurchasingManager manager;

        public PurchasingObserver(Activity parent, AmazonPurchasingManager manager) {
            super(parent);
            this.manager = manager;
        }

        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
            // The user id response is ignored below; receipt submission uses the user id carried
            // on each purchase response.
            PurchasingManager.initiateGetUserIdRequest();
        }

        @Override
        public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) { }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) { }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            // Processing runs off the main thread in doInBackground, and failure reporting returns
            // to the main thread in onPostExecute.
            new PurchaseAsyncTask().execute(purchaseResponse);
        }

        private void printReceipt(Receipt receipt) {
            GameContext.getInstance().log().v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
        }

        private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

            @Override
            protected Boolean doInBackground(PurchaseResponse... params) {
                // Only SUCCESSFUL sets success; FAILED, INVALID_SKU and any other status return
                // false and take the error path in onPostExecute.
                boolean success = false;
                PurchaseResponse purchaseResponse = params[0];
                switch(purchaseResponse.getPurchaseRequestStatus()) {
                    case SUCCESSFUL:
                        Receipt receipt = purchaseResponse.getReceipt();
                        receipt.getSku();
                        // Submits the purchase token under the Amazon marketplace store, with a
                        // null third argument and the response's user id.
                        manager.submitReceipt(Config.WBStore.AmazonMarketplace, receipt.getPurchaseToken(), null, purchaseResponse.getUserId());
                        printReceipt(purchaseResponse.getReceipt());
                        success = true;
                        break;
                    case FAILED:
                        GameContext.getInstance().log().v(TAG, "Failed purchase for request" + purchaseResponse.getRequestId());
                        break;
                    case INVALID_SKU:
                        GameContext.getInstance().log().v(TAG, "Invalid Sku for request " + purchaseResponse.getRequestId());
                        break;
                    default:
                        // unknown purchase request status
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Success reports nothing here; only a failure calls onError with the generic
                // purchasing error text and logs a buy-fail event.
                if (!success) {
                    AmazonPurchasingManager.this.onError(R.string.purchasing_error);
                    Application.getAnalytics().log(Analytics.PURCH_buy_fail);
                }

            }
        }
    }
}
