// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.mobileads;

/**
 * Told when the ad server answers a {@link MoPubView} request with a custom event name.
 */
public interface CustomEventListener {
    void onCustomEventReceived(MoPubView view, String eventName);
}
