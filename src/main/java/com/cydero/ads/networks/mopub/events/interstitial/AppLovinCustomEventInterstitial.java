/*
 * Lets MoPub run AppLovin interstitials as a custom event by wrapping the shared AppLovin
 * provider, which is obtained without any activity.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.applovin.AppLovinProvider;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;

public class AppLovinCustomEventInterstitial extends MopubInterstitialWrapper<AppLovinProvider> {
    public AppLovinCustomEventInterstitial() {
        super(Providers.getInstance().getAppLovin());
    }
}
