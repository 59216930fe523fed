// Stand-in for Google Play In-app Billing v3 (the Play Store's service is not here): only the
// members this app calls. Stub.asInterface hands back a local service that answers unpaid:
// billing is unavailable, so no purchase completes, and the user owns nothing, so a restore
// finds none.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int RESULT_OK = 0;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final int RESULT_ITEM_NOT_OWNED = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder != null) {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            // In this stub, a null binder, or one whose local interface is not this one, gets the
            // fixed unpaid service. The AIDL-generated Stub instead returns null for a null binder
            // and otherwise a proxy that forwards each call over the binder to the real service.
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Unpaid extends Stub {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return result;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return result;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", RESULT_OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return result;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return RESULT_ITEM_NOT_OWNED;
            }
        }
    }
}
