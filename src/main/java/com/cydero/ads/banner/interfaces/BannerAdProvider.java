/*
 * A single banner source: it creates banners for an activity and names its network.
 */
package com.cydero.ads.banner.interfaces;

import android.app.Activity;

import com.cydero.ads.utils.logging.enums.AdNetwork;

public interface BannerAdProvider {
    void createBannerAd(Activity activity, BannerProviderListener listener);

    AdNetwork network();
}
