package com.cydero.ads.banner.interfaces;

import android.view.View;

import com.cydero.ads.manager.enums.AdFailureReason;

/**
 * Told by a banner provider of the view it created, then of the load result and of clicks.
 */
public interface BannerProviderListener {
    void onBannerCreated(View bannerView, AdBanner adBanner);

    void onBannerAdLoaded();

    void onBannerLoadFailed(AdBanner adBanner, AdFailureReason reason);

    void onBannerClicked();
}
