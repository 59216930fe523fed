/*
 * Binds the generic MoPub interstitial wrapper to the Rhythm provider from
 * Providers.getInstance(), the same accessor the Rhythm banner event uses.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;
import com.cydero.ads.networks.rhythm.RhythmProvider;

public class RhythmCustomEventInterstitial extends MopubInterstitialWrapper<RhythmProvider> {
    public RhythmCustomEventInterstitial() {
        super(Providers.getInstance().getRhythm());
    }
}
