/*
 * Lets MoPub run Applifier interstitials as a custom event by wrapping the shared Applifier
 * provider, which is fetched for the activity current at construction.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.Ads;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.applifier.ApplifierProvider;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;

public class ApplifierCustomEventInterstitial extends MopubInterstitialWrapper<ApplifierProvider> {
    public ApplifierCustomEventInterstitial() {
        super(Providers.getInstance().getApplifier(Ads.getCurrentActivity()));
    }
}
