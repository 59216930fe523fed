/*
 * Holds the Rhythm app id, passed in or read by name from the app's string resources. A missing
 * resource leaves the id null.
 */
package com.cydero.ads.networks.rhythm;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

public class RhythmConfig {
    public String appId;

    public RhythmConfig(String appId) {
        this.appId = appId;
    }

    public static RhythmConfig fromResources(Context context) {
        JarableResources jr = new JarableResources(context);
        return new RhythmConfig(jr.getString("cydero.ads_config.network.rhythm_app.id"));
    }
}
