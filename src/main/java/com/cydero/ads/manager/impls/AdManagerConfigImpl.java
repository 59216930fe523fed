/*
 * Holds the ad manager's settings in final fields that the constructor sets once and the getters
 * return unchanged. fromResources builds an instance by reading one switch per format through
 * JarableResources, the incentivized control URL, and the nested network and medrect configs. Each
 * nested config reads its own resources.
 */
package com.cydero.ads.manager.impls;

import android.content.Context;

import com.cydero.ads.interstitial.medrect.MedrectConfig;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.NetworkConfig;
import com.cydero.ads.utils.resources.JarableResources;

/**
 * AdManagerConfig read from the app's resources. A format whose switch resource is missing is on.
 */
public class AdManagerConfigImpl implements AdManagerConfig {

    private final boolean bannersEnabled;
    private final boolean interstitialsEnabled;
    private final boolean incentivizedEnabled;
    private final boolean offerWallEnabled;
    private final boolean contextualAdEnabled;
    /**
     * Unlike the switches, this has no fallback in fromResources; the interface allows it to be
     * null or empty.
     */
    private final String incentivizedControlUrl;
    private final NetworkConfig networkConfig;
    private final MedrectConfig medrectConfig;

    /**
     * The arguments follow the same order as the getters, and fromResources passes them by
     * position. Adding a setting therefore means keeping both lists in step.
     */
    public AdManagerConfigImpl(boolean bannersEnabled, boolean interstitialsEnabled, boolean incentivizedEnabled,
                               boolean offerWallEnabled, boolean contextualAdEnabled, String incentivizedControlUrl,
                               NetworkConfig networkConfig, MedrectConfig medrectConfig) {
        this.bannersEnabled = bannersEnabled;
        this.interstitialsEnabled = interstitialsEnabled;
        this.incentivizedEnabled = incentivizedEnabled;
        this.offerWallEnabled = offerWallEnabled;
        this.contextualAdEnabled = contextualAdEnabled;
        this.incentivizedControlUrl = incentivizedControlUrl;
        this.networkConfig = networkConfig;
        this.medrectConfig = medrectConfig;
    }

    /**
     * debugMode goes only to NetworkConfig.fromResources; the format switches and medrect settings
     * are read the same way either way.
     */
    public static AdManagerConfig fromResources(Context context, boolean debugMode) {
        JarableResources jr = new JarableResources(context);
        // Example: resources that set only interstitials_enabled to false give a config where
        // interstitialsEnabled() is false and the other four switches are true.
        return new AdManagerConfigImpl(
                jr.getBoolean("cydero.ads_config.banners_enabled", true),
                jr.getBoolean("cydero.ads_config.interstitials_enabled", true),
                jr.getBoolean("cydero.ads_config.incentivized_enabled", true),
                jr.getBoolean("cydero.ads_config.offerwall_enabled", true),
                jr.getBoolean("cydero.ads_config.contextual_enabled", true),
                jr.getString("cydero.ads_config.incentivized_control.url"),
                NetworkConfig.fromResources(context, debugMode),
                MedrectConfig.fromResources(context));
    }

    @Override
    public boolean bannersEnabled() {
        return bannersEnabled;
    }

    @Override
    public boolean interstitialsEnabled() {
        return interstitialsEnabled;
    }

    @Override
    public boolean incentivizedEnabled() {
        return incentivizedEnabled;
    }

    @Override
    public boolean offerWallEnabled() {
        return offerWallEnabled;
    }

    @Override
    public boolean contextualAdEnabled() {
        return contextualAdEnabled;
    }

    @Override
    public String getIncentivizedControlUrl() {
        return incentivizedControlUrl;
    }

    @Override
    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    @Override
    public MedrectConfig getMedrectConfig() {
        return medrectConfig;
    }
}
