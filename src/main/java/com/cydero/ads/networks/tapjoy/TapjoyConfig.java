/*
 * Holds the Tapjoy API key and the three placement names. The config is built directly or from
 * string resources looked up by name.
 */
package com.cydero.ads.networks.tapjoy;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

/**
 * Tapjoy's API key and the placement names for each ad format.
 */
public class TapjoyConfig {
    public String apiKey;
    public String interstitialPlacement;
    public String incentivizedPlacement;
    public String offerWallPlacement;

    public TapjoyConfig(String apiKey, String interstitialPlacement, String incentivizedPlacement, String offerWallPlacement) {
        this.apiKey = apiKey;
        this.interstitialPlacement = interstitialPlacement;
        this.incentivizedPlacement = incentivizedPlacement;
        this.offerWallPlacement = offerWallPlacement;
    }

    /**
     * Reads four string resources, one lookup each. Any resource that is missing becomes null in
     * the config with no error, so a null here means that resource was not defined in the app.
     */
    public static TapjoyConfig fromResources(Context context) {
        JarableResources jr = new JarableResources(context);
        String apiKey = jr.getString("cydero.ads_config.network.tapjoy_api.key");
        String interstitialPlacement = jr.getString("cydero.ads_config.network.tapjoy_interstitial.placement");
        String incentivizedPlacement = jr.getString("cydero.ads_config.network.tapjoy_incentivized.placement");
        String offerWallPlacement = jr.getString("cydero.ads_config.network.tapjoy_offerwall.placement");
        return new TapjoyConfig(apiKey, interstitialPlacement, incentivizedPlacement, offerWallPlacement);
    }
}
