package com.cydero.ads.networks.applovin;

import android.content.Context;

/**
 * AppLovin takes its SDK key from the manifest, so this config carries no values of its own.
 */
public class AppLovinConfig {

    public static AppLovinConfig fromResources(Context context) {
        return new AppLovinConfig();
    }
}
