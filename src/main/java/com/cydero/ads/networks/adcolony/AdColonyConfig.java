/*
 * Carries four string settings for one ad network, which fromResources reads from one resource
 * each, with no defaults.
 */
package com.cydero.ads.networks.adcolony;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

/**
 * AdColony's app id, client options and the two zones (interstitial and incentivized).
 */
public class AdColonyConfig {
    /**
     * The fields are public and non-final, so any holder can change them after construction.
     */
    public String appId;
    public String clientOptions;
    public String interstitialZoneId;
    public String incentivizedZoneId;

    /**
     * All four arguments are strings, so the order must match: app id, client options,
     * interstitial zone, incentivized zone.
     */
    public AdColonyConfig(String appId, String clientOptions, String interstitialZoneId, String incentivizedZoneId) {
        this.appId = appId;
        this.clientOptions = clientOptions;
        this.interstitialZoneId = interstitialZoneId;
        this.incentivizedZoneId = incentivizedZoneId;
    }

    /**
     * Reads the four values independently; the constructor takes them as they come, with no check
     * that any is set.
     */
    public static AdColonyConfig fromResources(Context context) {
        JarableResources jr = new JarableResources(context);
        String appId = jr.getString("cydero.ads_config.network.adcolony_app.id");
        String clientOptions = jr.getString("cydero.ads_config.network.adcolony_client.options");
        String interstitialZoneId = jr.getString("cydero.ads_config.network.adcolony_interstitial_zone.id");
        String incentivizedZoneId = jr.getString("cydero.ads_config.network.adcolony_incentivized_zone.id");
        return new AdColonyConfig(appId, clientOptions, interstitialZoneId, incentivizedZoneId);
    }
}
