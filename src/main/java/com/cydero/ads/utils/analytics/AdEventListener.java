/*
 * Receives each AdEvent synchronously on the thread that called AdEventManager.postEvent.
 */
package com.cydero.ads.utils.analytics;

public interface AdEventListener {
    void onReceiveEvent(AdEvent adEvent);
}
