/*
 * Holds the StartApp developer and application ids, passed in directly or read by name from the
 * app's string resources.
 */
package com.cydero.ads.networks.startapp;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class StartAppConfig {
    public String developerId;
    public String applicationId;

    public StartAppConfig(String developerId, String applicationId) {
        this.developerId = developerId;
        this.applicationId = applicationId;
    }

    /**
     * Each id is looked up on its own, so either one can be null if its string resource is absent.
     */
    public static StartAppConfig fromResources(Context context) {
        JarableResources jr = new JarableResources(context);
        String developerId = jr.getString("cydero.ads_config.network.startapp_developer.id");
        String applicationId = jr.getString("cydero.ads_config.network.startapp_application.id");
        return new StartAppConfig(developerId, applicationId);
    }
}
