// Stand-in for the AdColony SDK (the real SDK is not available): only the members this program uses.
package com.jirbo.adcolony;

/**
 * A rewarded ("video for virtual currency") ad for one zone; plays like {@link AdColonyVideoAd}.
 */
public class AdColonyV4VCAd extends AdColonyVideoAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    @Override
    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        super.withListener(listener);
        return this;
    }
}
