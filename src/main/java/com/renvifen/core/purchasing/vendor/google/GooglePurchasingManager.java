/*
 * Connects the generic purchasing flow to a Google vendor purchasing implementation. The
 * constructor creates that implementation and initializes it with a listener. A successful vendor
 * purchase goes to submitReceipt with the GoogleCheckout store; a failure is turned into a
 * callback on the listener registered under the request id, which is then removed, and is logged.
 * onPurchase converts the commodity SKU before starting the vendor purchase, and
 * onPurchaseCredited reports the receipt to the vendor before notifying and removing the listener.
 */
package com.renvifen.core.purchasing.vendor.google;

import android.app.Activity;
import android.os.Bundle;

import com.cydero.services.purchasing.GooglePurchasing;
import com.cydero.services.purchasing.IVendorPurchasing;
import com.cydero.services.purchasing.VendorPurchaseListener;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreLink;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GooglePurchasingManager extends GenericPurchasingManager {

    private IVendorPurchasing purchasingImplementation;

    public GooglePurchasingManager() {
        purchasingImplementation = new GooglePurchasing();

        purchasingImplementation.initialize(new VendorPurchaseListener() {
            @Override
            public void onVendorPurchaseSuccess(String receipt, String sig, String userId, int id) {
                // Passes the vendor's receipt, signature, user id and request id on unchanged.
                GooglePurchasingManager.this.submitReceipt(Enums.Store.GoogleCheckout, receipt, sig, userId, id);
            }

            @Override
            public void onVendorPurchaseFailure(int state, int code, int id) {
                String reason;
                // State 1 calls onCancel, and state 3 with code 3 calls
                // onPurchasingSupported(false). Every other combination, including state 3 with
                // any other code, reaches default and calls onError. In each branch the listener
                // for id is removed afterwards, so it is notified once.
                switch (state) {
                    // the user canceled the purchase
                    case 1:
                        if (listeners != null && listeners.get(id) != null) {
                            ((GenericPurchasingListener) listeners.get(id)).onCancel();
                            listeners.remove(id);
                        }
                        reason = "canceled";
                        break;
                    case 3:
                        // code 3 in this state means purchasing is not supported; otherwise falls through
                        if (code == 3) {
                            if (listeners != null && listeners.get(id) != null) {
                                ((GenericPurchasingListener) listeners.get(id)).onPurchasingSupported(false);
                                listeners.remove(id);
                            }
                            reason = "purchasing not supported";
                            break;
                        }
                    default:
                        reason = "internal error";
                        if (listeners != null && listeners.get(id) != null) {
                            ((GenericPurchasingListener) listeners.get(id)).onError();
                            listeners.remove(id);
                        }
                        break;
                }

                // failure code 7 triggers a restore of existing purchases
                if (code == 7) {
                    GooglePurchasingManager.this.restorePurchases();
                }

                // Every failure is logged with the chosen reason; for example, state 1 logs
                // "canceled" whatever the code.
                GooglePurchasingManager.this.logPurchaseAnalyticsFailure(reason);
            }
        });
    }

    @Override
    protected void onPurchase(Activity activity, StoreCommodity storeCommodity, int requestCode) {
        // The superclass step runs first. The SKU is then converted through StoreLink and sent to
        // the vendor with the same request code.
        super.onPurchase(activity, storeCommodity, requestCode);
        // a hook in this method for the platform implementation
        String storeSku = StoreLink.CONVERT_STORE_FUNCTION.evaluate(storeCommodity.getIapSku());
        purchasingImplementation.purchase(activity, storeSku, requestCode);
    }

    @Override
    protected void onPurchaseCredited(String receipt, List<StoreCommodity> purchasedItems, int requestCode) {
        // The vendor learns of the credited receipt before the listener sees success, and the
        // listener is removed so a later call with the same code finds none.
        purchasingImplementation.onCredited(receipt, requestCode);

        if (listeners != null && listeners.get(requestCode) != null) {
            listeners.get(requestCode).onSuccess(purchasedItems);
            listeners.remove(requestCode);
        }
    }

    @Override
    public void destroy() {
        purchasingImplementation.destroy();
    }

    @Override
    public void restorePurchases() {
        // The superclass step always runs; only the vendor restore depends on a listener being
        // present under 1000.
        super.restorePurchases();

        // restoring needs a listener registered under id 1000
        if (listeners != null && listeners.get(1000) != null) {
            purchasingImplementation.restore();
        } else {
            Timber.w("Bailing in restorePurchases without listener");
        }
    }

    @Override
    public Bundle getSkuDetails(ArrayList<String> skuList) {
        // Delegates directly, so the returned bundle is whatever the vendor implementation builds.
        return purchasingImplementation.getSkuDetails(skuList);
    }
}
