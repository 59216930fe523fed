/*
 * Lets MoPub run AdColony interstitials as a custom event by wrapping the shared AdColony
 * provider, which is fetched for the activity current at construction.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.Ads;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.adcolony.AdColonyProvider;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;

public class AdColonyCustomEventInterstitial extends MopubInterstitialWrapper<AdColonyProvider> {
    public AdColonyCustomEventInterstitial() {
        super(Providers.getInstance().getAdColony(Ads.getCurrentActivity()));
    }
}
