/*
 * Holds the app id and signature that the Chartboost provider starts the SDK with. They are either
 * passed in directly or read under two fixed keys through JarableResources.
 */
package com.cydero.ads.networks.chartboost;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class ChartboostConfig {

    public String appId;
    public String appSignature;

    public ChartboostConfig(String appId, String appSignature) {
        this.appId = appId;
        this.appSignature = appSignature;
    }

    /**
     * Builds a fresh JarableResources from the context on each call and passes both strings
     * through unchanged.
     */
    public static ChartboostConfig fromResources(Context context) {
        JarableResources jarableResources = new JarableResources(context);
        String appId = jarableResources.getString("cydero.ads_config.network.chartboost_api.id");
        String appSignature = jarableResources.getString("cydero.ads_config.network.chartboost_api.signature");
        return new ChartboostConfig(appId, appSignature);
    }

}
