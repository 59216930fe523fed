package com.cydero.ads.interstitial.medrect;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

/**
 * How a medium-rectangle interstitial is shown: its timeout, whether it closes itself when the
 * timeout ends, and whether it offers a remove-ads button.
 */
public class MedrectConfig {
    public boolean autoDismiss;
    public boolean removeAdsEnabled;
    public int timeoutMillis;

    public MedrectConfig(boolean autoDismiss, boolean removeAdsEnabled, int timeoutMillis) {
        this.autoDismiss = autoDismiss;
        this.removeAdsEnabled = removeAdsEnabled;
        this.timeoutMillis = timeoutMillis;
    }

    public static MedrectConfig fromResources(Context context) {
        JarableResources jr = new JarableResources(context);
        boolean autoDismiss = jr.getBoolean("cydero.ads_config.medrect.auto_dismiss", false);
        boolean removeAdsEnabled = jr.getBoolean("cydero.ads_config.medrect.remove_ads_enabled", false);
        int timeoutMillis = jr.getInteger("cydero.ads_config.medrect.timeout_millis", 0);
        return new MedrectConfig(autoDismiss, removeAdsEnabled, timeoutMillis);
    }
}
