/*
 * Binds the generic MoPub interstitial wrapper to the Liverail provider obtained from
 * Providers.getInstance() when this object is constructed.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.liverail.LiverailProvider;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;

public class LiverailCustomEventInterstitial extends MopubInterstitialWrapper<LiverailProvider> {
    public LiverailCustomEventInterstitial() {
        super(Providers.getInstance().getLiverail());
    }
}
