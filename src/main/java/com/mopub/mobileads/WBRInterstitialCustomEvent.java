/*
 * Exposes the imported interstitial custom event in this package under another name, adding
 * nothing.
 */
package com.mopub.mobileads;

import com.cydero.ads.networks.mopub.events.interstitial.RhythmCustomEventInterstitial;

public class WBRInterstitialCustomEvent 
extends RhythmCustomEventInterstitial 
{
}
