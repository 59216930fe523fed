/*
 * Lets MoPub run Tapjoy interstitials as a custom event by wrapping the shared Tapjoy provider,
 * which is fetched for the activity current at construction.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.Ads;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;

public class TapjoyCustomEventInterstitial extends MopubInterstitialWrapper<TapjoyProvider> {
    public TapjoyCustomEventInterstitial() {
        super(Providers.getInstance().getTapjoy(Ads.getCurrentActivity()));
    }
}
