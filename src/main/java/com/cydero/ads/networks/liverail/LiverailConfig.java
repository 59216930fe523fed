/*
 * Holds the placement id that LiverailProvider passes to each new Interstitial. It is built
 * directly or read under a fixed key through JarableResources.
 */
package com.cydero.ads.networks.liverail;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class LiverailConfig {

    public String placementId;

    public LiverailConfig(String placementId) {
        this.placementId = placementId;
    }

    public static LiverailConfig fromResources(Context context) {
        JarableResources jarableResources = new JarableResources(context);
        String placementId = jarableResources.getString("cydero.ads_config.network.liverail_placement.id");
        return new LiverailConfig(placementId);
    }
}
