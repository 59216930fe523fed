/*
 * Implements vendor purchasing over Google Play's in-app billing service, API version 3 and item
 * type "inapp". initialize checks the BILLING permission and binds the service, and the connection
 * callback fills billingService later, so purchase, restore and getSkuDetails treat the service as
 * unavailable until then. purchase gets a buy intent and launches it with purchaseId as the
 * request code. The result comes back through a listener registered on the activity, which
 * forwards it to the VendorPurchaseListener. onCredited then consumes the purchase token, restore
 * pages through owned items, and destroy unbinds; failures use error type 1 for user cancel, 2
 * with local codes 100 to 103, and 3 with the service's response or result code.
 */
package com.cydero.services.purchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.cydero.json.Deserializer;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class GooglePurchasing implements IVendorPurchasing {
    private static final String TAG = GooglePurchasing.class.getCanonicalName();
    /**
     * One shared generator supplies the random developer payload for every buy intent.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    
    private VendorPurchaseListener vendorPurchaseListener;
    /**
     * Null until the service connection reports in, and null again after a disconnect; each method
     * that calls the service checks it first.
     */
    private IInAppBillingService billingService;
    /**
     * Set only by initialize, which must therefore run before onCredited, since onCredited reads
     * it without a check.
     */
    private Context context;
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };
    
    @Override
    public void initialize(VendorPurchaseListener vendorPurchaseListener) {
        Context context = Application.getContext();
        // Checked before any field is set, so a missing permission throws IllegalStateException
        // and leaves the object uninitialized.
        int perm = context.getPackageManager().checkPermission("com.android.vending.BILLING", context.getPackageName());
        if (perm != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Package not granted com.android.vending.BILLING permission. " +
                    "Add this to your manifest \n<uses-permission android:name=\"com.android.vending.BILLING\"/>");
        }
        
        this.context = context;
        this.vendorPurchaseListener = vendorPurchaseListener;
        
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Android 5.0 and later reject implicit intents in bindService, so above API 19 the intent
        // is pinned to the Play Store package; at 19 and below it stays implicit.
        if (Build.VERSION.SDK_INT > 19) {
            serviceIntent.setPackage("com.android.vending");
        }
        
        // Binding completes asynchronously; billingService stays null until onServiceConnected
        // runs.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Builds the callback the activity invokes with the purchase flow's result; capturing
     * purchaseId makes each reported outcome name its purchase.
     */
    private OnActivityResultListener getOnPurchaseResultListener(final int purchaseId) {
        return new OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, final Intent data) {
                // With no intent, a result code of 0 (Activity.RESULT_CANCELED) reports nothing;
                // any other code becomes a type 3 failure carrying that result code.
                if (data == null) {
                    // No intent supplied...
                    if (vendorPurchaseListener != null && resultCode != 0) {
                        vendorPurchaseListener.onVendorPurchaseFailure(
                                3, resultCode, purchaseId);
                    }
                } else {
                    // A missing RESPONSE_CODE reads as -1 and lands in the generic failure branch
                    // below.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
                    String receipt = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    
                    if (responseCode == 0) {
                        // A zero response with no purchase data is reported as local failure code
                        // 100.
                        if (receipt != null) {
                            vendorPurchaseListener.onVendorPurchaseSuccess(receipt, signature, null, purchaseId);
                        } else {
                            vendorPurchaseListener.onVendorPurchaseFailure(
                                    2, 100, purchaseId);
                        }
                    } else if (responseCode == 1) {
                        // user cancelled the purchase
                        vendorPurchaseListener.onVendorPurchaseFailure(
                                1, 1, purchaseId);
                    } else {
                        vendorPurchaseListener.onVendorPurchaseFailure(
                                3, responseCode, purchaseId);
                    }
                }
            }
        };
    }
    
    @Override
    public void purchase(Activity activity, String sku, int purchaseId) {
        // Registered before the checks below, so the listener stays in place even when they fail;
        // an activity that does not implement OnActivityResultObservable gets no listener, and its
        // result never reaches vendorPurchaseListener.
        if (activity instanceof OnActivityResultObservable) {
            ((OnActivityResultObservable)activity)
                    .registerOnActivityResultListener(purchaseId, getOnPurchaseResultListener(purchaseId));
        }
        
        // Service not yet bound or disconnected: failure code 101.
        if (billingService == null) {
            vendorPurchaseListener.onVendorPurchaseFailure(
                    2, 101, purchaseId);
            return;
        }
        
        try {
            // Only a RemoteException here aborts the purchase; the returned code is not inspected.
            billingService.isBillingSupported(3, activity.getPackageName(), "inapp");
        } catch (RemoteException e) {
            vendorPurchaseListener.onVendorPurchaseFailure(
                    2, 102, purchaseId);
            return;
        }
        
        try {
            //TODO: remove this hardcoded apiVersion
            Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), sku, "inapp", RANDOM.nextLong() + "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE", -1);
            
            // Codes 7 and 3 are reported like any other nonzero code: error type 3 with the
            // service's code.
            if (response == 7) {
                vendorPurchaseListener.onVendorPurchaseFailure(
                        3, 7, purchaseId);
                return;
            } else if (response == 3) {
                vendorPurchaseListener.onVendorPurchaseFailure(
                        3, 3, purchaseId);
                return;
            }
            
            if (response != 0) {
                vendorPurchaseListener.onVendorPurchaseFailure(
                        3, response, purchaseId);
                return;
            }
            
            // A zero response without a BUY_INTENT is failure code 103.
            PendingIntent pendingIntent =  buyIntentBundle.getParcelable("BUY_INTENT");
            if(pendingIntent == null) {
                vendorPurchaseListener.onVendorPurchaseFailure(
                        2, 103, purchaseId);
                return;
            }
            
            // purchaseId doubles as the request code, which is how the activity routes the result
            // to the listener registered above.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    purchaseId, new Intent(), 0, 0, 0);
            // Returning here skips the shared report below, so only the two caught exceptions
            // reach it as code 102.
            return;
        } catch (RemoteException e) {
        } catch (IntentSender.SendIntentException e) {
        }
        
        vendorPurchaseListener.onVendorPurchaseFailure(
                2, 102, purchaseId);
    }
    
    @Override
    public void onCredited(String receipt, int purchaseId) {
        // Parsing runs on the calling thread; only the blocking remote consume call moves to a new
        // thread.
        final Map<String, Object> receiptDictionary = Deserializer.dictionaryFromJsonString(receipt);
        final String packageName = context.getPackageName();
        
        if (receiptDictionary != null && receiptDictionary.containsKey("purchaseToken")) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Consuming lets the same item be bought again; a missing service or a
                        // RemoteException is dropped, and no callback reports the outcome either
                        // way.
                        if (billingService != null) {
                            //TODO: remove this hardcoded apiVersion
                            billingService.consumePurchase(3, packageName, (String)receiptDictionary.get("purchaseToken"));
                        }
                    } catch (RemoteException ignored) {
                    }
                }
            }.start();
        } else {
            // A receipt that does not parse to a map holding purchaseToken is failure code 100.
            vendorPurchaseListener.onVendorPurchaseFailure(
                    2, 100, purchaseId);
        }
    }
    
    @Override
    public void restore() {
        // With no bound service nothing happens and no callback fires.
        if (billingService != null) {
            try {
                // A null continuation token asks for the first page.
                restoreReceipts(billingService, null);
            } catch (RemoteException e) {
                vendorPurchaseListener.onVendorPurchaseFailure(
                        2, 102, 1000);
            }
        }
    }
    
    @Override
    public void destroy() {
        // context stays null until initialize succeeds, so calling destroy before that does
        // nothing.
        if (serviceConnection != null && context != null)
        context.unbindService(serviceConnection);
    }

    @Override
    public Bundle getSkuDetails(ArrayList<String> skus){
        // Null or empty input returns an empty Bundle without a remote call; an unbound service or
        // a logged RemoteException also yields an empty Bundle.
        if(skus==null || skus.size() <1)
            return new Bundle();

        Bundle skuBundleQuery = new Bundle();
        skuBundleQuery.putStringArrayList("ITEM_ID_LIST",skus);
        Bundle result = new Bundle();
        if(billingService!=null){
            try {
                result = billingService.getSkuDetails(3, context.getPackageName(), "inapp", skuBundleQuery);
            }
            catch (RemoteException e) {
                Timber.e(e, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Fetches one page of owned items and reports each receipt with its signature under purchase
     * id 1000, then recurses with the continuation token until the service returns none.
     */
    private void restoreReceipts(IInAppBillingService billingService, String continuationToken) throws RemoteException {
        Bundle response = billingService.getPurchases(3, context.getPackageName(), "inapp", continuationToken);
        
        ArrayList<String> skuList = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> receiptList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        
        // If any of the three lists is missing, failure code 100 is reported and paging stops.
        if (receiptList == null || skuList == null || signatureList == null) {
            vendorPurchaseListener.onVendorPurchaseFailure(
                    2, 100,
                    1000);
        } else {
            // Stops at the shortest list: sizes 3, 3 and 2 report only the first two receipts.
            for(int i=0; i < receiptList.size() && i < skuList.size() && i < signatureList.size(); ++i) {
                vendorPurchaseListener.onVendorPurchaseSuccess(receiptList.get(i), signatureList.get(i),
                        null, 1000);
            }
            
            String continueToken = response.getString("INAPP_CONTINUATION_TOKEN");
            if (continueToken != null) {
                restoreReceipts(billingService, continueToken);
            }
        }
    }
}
