/*
 * Re-exports the imported interstitial custom event in this package through a public no-argument
 * constructor.
 */
package com.mopub.mobileads;

import com.cydero.ads.networks.mopub.events.interstitial.LiverailCustomEventInterstitial;

public class LiverailInterstitialCustomEvent extends LiverailCustomEventInterstitial {
	
    public LiverailInterstitialCustomEvent() {
        super();
    }
	
}
