/*
 * Binds the Vungle interstitial to MoPub as a custom event, built with the activity current at
 * construction.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.Ads;
import com.cydero.ads.networks.vungle.VungleInterstitial;

public class VungleCustomEventInterstitial extends VungleInterstitial {
    public VungleCustomEventInterstitial() {
        super(Ads.getCurrentActivity());
    }
}
