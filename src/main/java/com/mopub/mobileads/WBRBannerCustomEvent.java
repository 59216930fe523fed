/*
 * Exposes the imported banner custom event in this package under another name, adding nothing.
 */
package com.mopub.mobileads;

import com.cydero.ads.networks.mopub.events.banner.RhythmCustomEventBanner;

public class WBRBannerCustomEvent extends RhythmCustomEventBanner
{
}
