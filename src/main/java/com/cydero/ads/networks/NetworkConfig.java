/*
 * Bundles the configuration objects for nine ad networks into one value that the provider registry
 * reads when it builds each network's provider. The static fromResources factory reads every
 * network's config from the Android resources of the given context and passes them to the
 * constructor. No setters exist, so no field changes after construction. Google Play appears
 * twice, with a main and a backfill config of the same type.
 */
package com.cydero.ads.networks;

import android.content.Context;

import com.cydero.ads.networks.adcolony.AdColonyConfig;
import com.cydero.ads.networks.applifier.ApplifierConfig;
import com.cydero.ads.networks.applovin.AppLovinConfig;
import com.cydero.ads.networks.appnexus.AppnexusConfig;
import com.cydero.ads.networks.googleplay.GooglePlayConfig;
import com.cydero.ads.networks.mopub.MopubConfig;
import com.cydero.ads.networks.tapjoy.TapjoyConfig;
import com.cydero.ads.networks.vungle.VungleConfig;

public class NetworkConfig {
    private AdColonyConfig adColonyConfig;
    private ApplifierConfig applifierConfig;
    private GooglePlayConfig googlePlayConfig;
    /**
     * Same type as googlePlayConfig but filled by a separate factory method, so backfill
     * placements carry their own settings.
     */
    private GooglePlayConfig googlePlayBackfillConfig;
    private MopubConfig mopubConfig;
    private AppLovinConfig appLovinConfig;
    private TapjoyConfig tapjoyConfig;
    private AppnexusConfig appnexusConfig;
    private VungleConfig vungleConfig;

    /**
     * Arguments are positional, and the two GooglePlayConfig parameters sit side by side with the
     * same type, so swapping the main and backfill configs would still compile.
     */
    public NetworkConfig(AdColonyConfig adColonyConfig, ApplifierConfig applifierConfig, GooglePlayConfig googlePlayConfig,
                         GooglePlayConfig googlePlayBackfillConfig, MopubConfig mopubConfig, AppLovinConfig appLovinConfig,
                         TapjoyConfig tapjoyConfig, AppnexusConfig appnexusConfig, VungleConfig vungleConfig) {
        this.adColonyConfig = adColonyConfig;
        this.applifierConfig = applifierConfig;
        this.googlePlayConfig = googlePlayConfig;
        this.googlePlayBackfillConfig = googlePlayBackfillConfig;
        this.mopubConfig = mopubConfig;
        this.appLovinConfig = appLovinConfig;
        this.tapjoyConfig = tapjoyConfig;
        this.appnexusConfig = appnexusConfig;
        this.vungleConfig = vungleConfig;
    }

    public ApplifierConfig getApplifierConfig() {
        return applifierConfig;
    }

    public MopubConfig getMopubConfig() {
        return mopubConfig;
    }

    public AdColonyConfig getAdColonyConfig() {
        return adColonyConfig;
    }

    public GooglePlayConfig getGooglePlayConfig() {
        return googlePlayConfig;
    }

    public GooglePlayConfig getGooglePlayBackfillConfig() {
        return googlePlayBackfillConfig;
    }

    public AppLovinConfig getAppLovinConfig() {
        return appLovinConfig;
    }

    public TapjoyConfig getTapjoyConfig() {
        return tapjoyConfig;
    }

    public AppnexusConfig getAppnexusConfig() {
        return appnexusConfig;
    }

    public VungleConfig getVungleConfig() {
        return vungleConfig;
    }

    /**
     * Only the MoPub config takes debugMode; every other network reads its settings from the
     * context alone. The boxed Boolean is passed on unchanged, so MopubConfig decides how a null
     * is treated.
     */
    public static NetworkConfig fromResources(Context context, Boolean debugMode) {
        AdColonyConfig adColony = AdColonyConfig.fromResources(context);
        ApplifierConfig applifier = ApplifierConfig.fromResources(context);
        GooglePlayConfig googlePlay = GooglePlayConfig.fromResources(context);
        GooglePlayConfig googlePlayBackfill = GooglePlayConfig.fromResourcesBackfill(context);
        MopubConfig mopub = MopubConfig.fromResources(context, debugMode);
        AppLovinConfig appLovin = AppLovinConfig.fromResources(context);
        TapjoyConfig tapjoy = TapjoyConfig.fromResources(context);
        AppnexusConfig appnexus = AppnexusConfig.fromResources(context);
        VungleConfig vungle = VungleConfig.fromResources(context);
        return new NetworkConfig(adColony, applifier, googlePlay, googlePlayBackfill, mopub, appLovin, tapjoy, appnexus, vungle);
    }
}
