/*
 * Holds the Vungle app id as an immutable value. It is built directly or read by name from the
 * app's string resources, where a missing resource gives null.
 */
package com.cydero.ads.networks.vungle;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class VungleConfig {
    private final String appId;

    public VungleConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public static VungleConfig fromResources(Context context) {
        JarableResources jr = new JarableResources(context);
        return new VungleConfig(jr.getString("cydero.ads_config.network.vungle_app.id"));
    }
}
