/*
 * Binds the generic MoPub interstitial wrapper to the Chartboost provider from
 * Providers.getInstance(), passing whichever activity Ads reports as current when this object is
 * constructed.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.Ads;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.chartboost.ChartboostProvider;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;

public class ChartboostCustomEventInterstitial extends MopubInterstitialWrapper<ChartboostProvider> {
    public ChartboostCustomEventInterstitial() {
        super(Providers.getInstance().getChartboost(Ads.getCurrentActivity()));
    }
}
