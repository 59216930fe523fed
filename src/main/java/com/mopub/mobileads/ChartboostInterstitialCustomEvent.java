/*
 * Re-exports the imported interstitial custom event in this package through a public no-argument
 * constructor.
 */
package com.mopub.mobileads;

import com.cydero.ads.networks.mopub.events.interstitial.ChartboostCustomEventInterstitial;

public class ChartboostInterstitialCustomEvent extends ChartboostCustomEventInterstitial {
	
    public ChartboostInterstitialCustomEvent() {
        super();
    }
	
}
