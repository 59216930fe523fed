package com.cydero.ads.manager.interfaces;

import com.cydero.ads.interstitial.medrect.MedrectConfig;
import com.cydero.ads.networks.NetworkConfig;

/**
 * Which ad formats are on, where the incentivized provider order comes from, and the per-network
 * settings.
 */
public interface AdManagerConfig {
    boolean bannersEnabled();

    boolean interstitialsEnabled();

    boolean incentivizedEnabled();

    boolean offerWallEnabled();

    boolean contextualAdEnabled();

    /**
     * Base URL of the remote incentivized provider order; null or empty when there is none.
     */
    String getIncentivizedControlUrl();

    NetworkConfig getNetworkConfig();

    MedrectConfig getMedrectConfig();
}
