/*
 * Callbacks that a purchase flow reports to; the two-argument onError defaults to the plain one,
 * so implementations need override only the abstract methods.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

public abstract class GenericPurchasingListener {
    public abstract void onPurchasingSupported(boolean supported);

    public abstract void onSuccess(List<StoreCommodity> commodities);

    public abstract void onError();

    public void onError(int errorCode, String message) {
        onError();
    }

    public abstract void onCancel();
}
