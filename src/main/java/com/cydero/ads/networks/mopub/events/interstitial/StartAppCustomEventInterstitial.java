/*
 * Binds the generic MoPub interstitial wrapper to the StartApp provider obtained from
 * Providers.getInstance() when this object is constructed.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;
import com.cydero.ads.networks.startapp.StartAppProvider;

public class StartAppCustomEventInterstitial extends MopubInterstitialWrapper<StartAppProvider> {
    public StartAppCustomEventInterstitial() {
        super(Providers.getInstance().getStartApp());
    }
}
