/*
 * Supplies the MoPub banner wrapper with the Rhythm provider taken from Providers.getInstance(),
 * so MoPub banner requests run through Rhythm.
 */
package com.cydero.ads.networks.mopub.events.banner;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.wrappers.MopubBannerWrapper;
import com.cydero.ads.networks.rhythm.RhythmProvider;

public class RhythmCustomEventBanner extends MopubBannerWrapper<RhythmProvider> {
    public RhythmCustomEventBanner() {
        super(Providers.getInstance().getRhythm());
    }
}
