/*
 * Relays in-app purchase reports to every registered listener through a shared instance.
 * postIapEvent forwards its four values unchanged to each listener's reportIapEvent.
 */
package com.cydero.ads.utils.iap;

import java.util.concurrent.CopyOnWriteArraySet;

public class IapObserver {
    private static IapObserver instance = null;
    /**
     * Adding the same listener twice keeps one entry. Each notification iterates a snapshot, so
     * listeners may register or unregister during a callback without a
     * ConcurrentModificationException.
     */
    CopyOnWriteArraySet<IapEventListener> iapEventListeners;

    public static IapObserver getInstance() {
        if (null == instance) {
            instance = new IapObserver();
        }
        return instance;
    }

    public IapObserver() {
        iapEventListeners = new CopyOnWriteArraySet<IapEventListener>();
    }


    public void addIapEventListener(IapEventListener iapEventListener) {
        iapEventListeners.add(iapEventListener);
    }

    public void removeIapEventListener(IapEventListener iapEventListener) {
        iapEventListeners.remove(iapEventListener);
    }

    private void notifyIapEventListeners(String storeSku, String gameSku, int amountUSCents, String currencyCode) {
        for (IapEventListener iapEventListener : iapEventListeners) {
            iapEventListener.reportIapEvent(
                storeSku,
                gameSku,
                amountUSCents,
                currencyCode
            );
        }
    }

    /**
     * Notifies all IapEventListeners of an IAP event so they can store/process the event as needed
     */
    public void postIapEvent(String storeSku, String gameSku, int amountUsCents, String currencyCode) {
        notifyIapEventListeners(storeSku, gameSku, amountUsCents, currencyCode);
    }
}
