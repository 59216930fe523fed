// Stand-in for the Chartboost SDK (the real SDK is not available): only the members this program uses.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Callbacks of the SDK. Every should* answers true and every did* does nothing unless overridden.
 */
public abstract class ChartboostDelegate {
    public boolean shouldRequestInterstitialsInFirstSession() {
        return true;
    }

    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public boolean shouldRequestMoreApps() {
        return true;
    }

    public boolean shouldDisplayMoreApps() {
        return true;
    }

    public boolean shouldDisplayLoadingViewForMoreApps() {
        return true;
    }

    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location) {
    }

    /**
     * By default passes the failure on to the one-argument form.
     */
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        didFailToLoadInterstitial(location);
    }

    public void didShowInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCacheMoreApps() {
    }

    public void didFailToLoadMoreApps() {
    }

    public void didShowMoreApps() {
    }

    public void didClickMoreApps() {
    }

    public void didCloseMoreApps() {
    }

    public void didDismissMoreApps() {
    }
}
