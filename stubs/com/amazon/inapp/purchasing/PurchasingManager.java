// Stand-in for the Amazon In-App Purchasing SDK v1 (the Amazon Appstore is not here): only the
// members this app calls. It answers unpaid: the SDK reports itself available (not sandbox), the
// user id is a local one kept in SharedPreferences, and every purchase request fails. Answers
// reach the registered observer on the main thread.
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PurchasingManager {
    private static final String PREFS = "com.amazon.inapp.purchasing.standin";
    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    public static synchronized void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        post(new Runnable() {
            @Override
            public void run() {
                purchasingObserver.onSdkAvailable(false);
            }
        });
    }

    public static synchronized String initiateGetUserIdRequest() {
        final String requestId = newRequestId();
        final BasePurchasingObserver target = observer;
        if (target != null) {
            final String userId = localUserId(target.getContext());
            post(new Runnable() {
                @Override
                public void run() {
                    target.onGetUserIdResponse(new GetUserIdResponse(requestId, userId));
                }
            });
        }
        return requestId;
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        final String requestId = newRequestId();
        final BasePurchasingObserver target = observer;
        if (target != null) {
            final String userId = localUserId(target.getContext());
            post(new Runnable() {
                @Override
                public void run() {
                    target.onPurchaseResponse(new PurchaseResponse(requestId, userId,
                            PurchaseResponse.PurchaseRequestStatus.FAILED, null));
                }
            });
        }
        return requestId;
    }

    private static String localUserId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = "local-" + UUID.randomUUID();
            prefs.edit().putString("user_id", userId).commit();
        }
        return userId;
    }

    private static String newRequestId() {
        return UUID.randomUUID().toString();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
