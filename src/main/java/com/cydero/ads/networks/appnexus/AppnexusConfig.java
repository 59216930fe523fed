package com.cydero.ads.networks.appnexus;

import android.content.Context;

import com.cydero.ads.utils.resources.JarableResources;

/**
 * The Appnexus prebid account. Prebid keywords are used only when an account id is set.
 */
public class AppnexusConfig {
    public String accountId;

    public AppnexusConfig(String accountId) {
        this.accountId = accountId;
    }

    public static AppnexusConfig fromResources(Context context) {
        JarableResources jr = new JarableResources(context);
        return new AppnexusConfig(jr.getString("cydero.ads_config.network.appnexus_account.id"));
    }
}
