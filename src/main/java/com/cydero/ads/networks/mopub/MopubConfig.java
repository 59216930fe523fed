/*
 * Holds the three MoPub ad unit ids and a debug flag. They are passed in directly or read by name
 * from the app's string resources.
 */
package com.cydero.ads.networks.mopub;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

/**
 * MoPub ad unit ids for banners, interstitials and medium rectangles.
 */
public class MopubConfig {
    public String bannerId;
    public String interstitialId;
    public String medrectId;
    public boolean debugMode;

    public MopubConfig(String bannerId, String interstitialId, String medrectId, boolean debugMode) {
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.medrectId = medrectId;
        this.debugMode = debugMode;
    }

    public static MopubConfig fromResources(Context context, Boolean debugMode) {
        JarableResources jr = new JarableResources(context);
        String bannerId = jr.getString("cydero.ads_config.network.mopub_banner.id");
        String interstitialId = jr.getString("cydero.ads_config.network.mopub_interstitial.id");
        String medrectId = jr.getString("cydero.ads_config.network.mopub_medrect.id");
        // A null debugMode counts as false. An id whose string resource is missing stays null here
        // instead of failing.
        return new MopubConfig(bannerId, interstitialId, medrectId, debugMode != null && debugMode);
    }
}
