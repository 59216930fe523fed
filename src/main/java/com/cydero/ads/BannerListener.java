package com.cydero.ads;

import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;

/**
 * Told of a banner placed with Ads.placeBannerAd: first placed (with a handle to destroy it), then
 * loaded, or failed.
 */
public interface BannerListener {
    void onBannerPlaced(AdBanner banner);

    void onBannerLoaded();

    void onFailure(AdFailureReason reason);
}
