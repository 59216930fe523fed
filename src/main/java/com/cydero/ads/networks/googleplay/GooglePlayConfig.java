/*
 * Holds the ad unit ids for Google banners and interstitials. Instances are built directly, read
 * from string resources under either the primary or the backfill keys, or merged with a default
 * config one field at a time.
 */
package com.cydero.ads.networks.googleplay;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class GooglePlayConfig {

    public String bannerId;
    public String interstitialId;

    public GooglePlayConfig(String bannerId, String interstitialId) {
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
    }

    /**
     * Each null id falls back to the matching field of defaultConfig, e.g. (null, "x", d) gives
     * (d.bannerId, "x"); defaultConfig is read only when some id is null.
     */
    public GooglePlayConfig(String bannerId, String interstitialId, GooglePlayConfig defaultConfig) {
        this(bannerId != null ? bannerId : defaultConfig.bannerId,
                interstitialId != null ? interstitialId : defaultConfig.interstitialId);
    }

    /**
     * Reads both ids through JarableResources with the primary Google keys.
     */
    public static GooglePlayConfig fromResources(Context context) {
        JarableResources jarableResources = new JarableResources(context);
        String bannerId = jarableResources.getString("cydero.ads_config.network.google.play_banner.id");
        String interstitialId = jarableResources.getString("cydero.ads_config.network.google.play_interstitial.id");
        return new GooglePlayConfig(bannerId, interstitialId);
    }

    /**
     * Same as fromResources, but with the backfill keys.
     */
    public static GooglePlayConfig fromResourcesBackfill(Context context) {
        JarableResources jarableResources = new JarableResources(context);
        String bannerId = jarableResources.getString("cydero.ads_config.network.google.backfill_play_banner.id");
        String interstitialId = jarableResources.getString("cydero.ads_config.network.google.backfill_play_interstitial.id");
        return new GooglePlayConfig(bannerId, interstitialId);
    }

}
