/*
 * Acts as a process-wide registry that builds each ad network's provider on first request and
 * returns the same object afterwards. One static instance holds the application, the ad manager
 * config and the keyword store. If init has not been called, getInstance falls back to the values
 * exposed by Ads. Each getter checks its cached field; if it is empty, the getter builds the
 * provider from the network config, or from resources for four networks, posts an
 * AD_NETWORK_CONFIGURED event and stores it. Calling init again replaces the instance, which drops
 * every cached provider, so the next request builds and announces each one again.
 */
package com.cydero.ads.networks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.cydero.ads.Ads;
import com.cydero.ads.banner.prebid.AppnexusPrebid;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.adcolony.AdColonyProvider;
import com.cydero.ads.networks.applifier.ApplifierProvider;
import com.cydero.ads.networks.applovin.AppLovinProvider;
import com.cydero.ads.networks.chartboost.ChartboostConfig;
import com.cydero.ads.networks.chartboost.ChartboostProvider;
import com.cydero.ads.networks.googleplay.GooglePlayProvider;
import com.cydero.ads.networks.liverail.LiverailConfig;
import com.cydero.ads.networks.liverail.LiverailProvider;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.mopub.MopubMedrectProvider;
import com.cydero.ads.networks.rhythm.RhythmConfig;
import com.cydero.ads.networks.rhythm.RhythmProvider;
import com.cydero.ads.networks.startapp.StartAppConfig;
import com.cydero.ads.networks.startapp.StartAppProvider;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.networks.vungle.VungleIncentivizedProvider;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import java.util.ArrayList;
import java.util.List;

public class Providers {
    /**
     * Set only by init; getInstance reads it and calls the no-argument init while it is still
     * null.
     */
    private static Providers instance;
    protected AdManagerConfig config;
    protected Application application;
    protected KeywordStore keywordStore;
    private AdColonyProvider adColony;
    private ApplifierProvider applifier;
    private AppLovinProvider appLovin;
    private GooglePlayProvider googlePlay;
    private GooglePlayProvider googlePlayBackfill;
    private MopubMediator mopubMediator;
    private MopubMedrectProvider mopubMedrect;
    private TapjoyProvider tapjoy;
    private VungleIncentivizedProvider vungle;
    private ChartboostProvider chartboost;
    private LiverailProvider liverail;
    private RhythmProvider rhythm;
    private StartAppProvider startApp;

    /**
     * Protected, so only init or a subclass can create the registry; the three values are kept for
     * every later provider construction.
     */
    protected Providers(Application application, AdManagerConfig config, KeywordStore keyWordStorage) {
        this.application = application;
        this.config = config;
        this.keywordStore = keyWordStorage;
    }

    public static void init() {
        Providers.init(Ads.getApplication(), Ads.getConfig(), Ads.getKeywordStore());
    }

    public static void init(Application application, AdManagerConfig config, KeywordStore keyWordStorage) {
        instance = new Providers(application, config, keyWordStorage);
    }

    public static Providers getInstance() {
        if ( instance == null ) {
            init();
        }
        return instance;
    }

    /**
     * Read on each call, so a provider built later sees whatever network config the ad manager
     * config returns at that moment.
     */
    public NetworkConfig networkConfig() {
        return config.getNetworkConfig();
    }

    /**
     * The Activity is used only when the provider is first built; later calls return the cached
     * provider and ignore the argument, even if a different Activity is passed.
     */
    public AdColonyProvider getAdColony(Activity activity) {
        if (!isAdColonyInitialized()) {
            adColony = new AdColonyProvider(activity, networkConfig().getAdColonyConfig(), keywordStore);
            postConfiguredEvent(AdNetwork.AdColony);
        }
        return adColony;
    }

    public ApplifierProvider getApplifier(Activity activity) {
        if (!isApplifierInitialized()) {
            applifier = new ApplifierProvider(activity, networkConfig().getApplifierConfig());
            postConfiguredEvent(AdNetwork.Applifier);
        }
        return applifier;
    }

    /**
     * Unlike the Activity-based getters, this one builds its provider from the stored Application,
     * so callers pass nothing.
     */
    public AppLovinProvider getAppLovin() {
        if (!isAppLovinInitialized()) {
            appLovin = new AppLovinProvider(application, networkConfig().getAppLovinConfig(), keywordStore);
            postConfiguredEvent(AdNetwork.AppLovin);
        }
        return appLovin;
    }

    public GooglePlayProvider getGooglePlay() {
        if (!isGooglePlayInitialized()) {
            googlePlay = new GooglePlayProvider(networkConfig().getGooglePlayConfig());
            postConfiguredEvent(AdNetwork.GooglePlay);
        }
        return googlePlay;
    }

    public GooglePlayProvider getGooglePlayBackfill() {
        if (!isGooglePlayBackfillInitialized()) {
            googlePlayBackfill = new GooglePlayProvider(networkConfig().getGooglePlayBackfillConfig());
            // Posts with the GooglePlay network and the last flag set to true, which tells the
            // backfill provider's event apart from the main Google Play one; postConfiguredEvent
            // posts false.
            AdEventManager.postEvent(EventType.AD_NETWORK_CONFIGURED,
                    AdFailureReason.NONE, AdNetwork.GooglePlay, AdType.NONE, true); // backfill
        }
        return googlePlayBackfill;
    }

    public MopubMediator getMopubMediator() {
        if (!isMopubMediatorInitialized()) {
            // The MoPub mediator is built together with an AppnexusPrebid made from the Appnexus
            // config; unlike most getters here, it posts no configured event.
            mopubMediator = new MopubMediator(networkConfig().getMopubConfig(), new AppnexusPrebid(networkConfig().getAppnexusConfig()));
        }
        return mopubMediator;
    }

    public MopubMedrectProvider getMopubMedrect() {
        if (!isMopubMedrectInitialized()) {
            // Takes its first config from the ad manager config's medrect settings rather than the
            // network config, and adds the MoPub network config; it also posts no configured
            // event.
            mopubMedrect = new MopubMedrectProvider(config.getMedrectConfig(), networkConfig().getMopubConfig());
        }
        return mopubMedrect;
    }

    public TapjoyProvider getTapjoy(Context context) {
        if (!isTapjoyInitialized()) {
            tapjoy = new TapjoyProvider(context, networkConfig().getTapjoyConfig(), keywordStore);
            postConfiguredEvent(AdNetwork.Tapjoy);
        }
        return tapjoy;
    }

    public VungleIncentivizedProvider getVungle(Activity activity) {
        if (!isVungleInitialized()) {
            vungle = new VungleIncentivizedProvider(activity, networkConfig().getVungleConfig(), keywordStore);
            postConfiguredEvent(AdNetwork.Vungle);
        }
        return vungle;
    }

    /**
     * The MoPub custom events for these four networks build their providers here. Their configs
     * are read from the resources, as they are not part of the network config.
     */
    public ChartboostProvider getChartboost(Activity activity) {
        if (chartboost == null) {
            // The config is read through the stored Application, while the provider itself gets
            // the caller's Activity; as with the other getters, only the Activity from the first
            // call is kept.
            chartboost = new ChartboostProvider(activity, ChartboostConfig.fromResources(application));
            postConfiguredEvent(AdNetwork.Chartboost);
        }
        return chartboost;
    }

    public LiverailProvider getLiverail() {
        if (liverail == null) {
            liverail = new LiverailProvider(LiverailConfig.fromResources(application));
            postConfiguredEvent(AdNetwork.Liverail);
        }
        return liverail;
    }

    public RhythmProvider getRhythm() {
        if (rhythm == null) {
            rhythm = new RhythmProvider(RhythmConfig.fromResources(application));
            postConfiguredEvent(AdNetwork.Rhythm);
        }
        return rhythm;
    }

    public StartAppProvider getStartApp() {
        if (startApp == null) {
            startApp = new StartAppProvider(application, StartAppConfig.fromResources(application));
            postConfiguredEvent(AdNetwork.StartApp);
        }
        return startApp;
    }

    /**
     * Each of these checks reports only whether its getter has already built and cached a
     * provider; none of them builds one. The four resource-based providers have no such check.
     */
    public boolean isAdColonyInitialized() {
        return adColony != null;
    }

    public boolean isApplifierInitialized() {
        return applifier != null;
    }

    public boolean isAppLovinInitialized() {
        return appLovin != null;
    }

    public boolean isGooglePlayInitialized() {
        return googlePlay != null;
    }

    public boolean isGooglePlayBackfillInitialized() {
        return googlePlayBackfill != null;
    }

    public boolean isMopubMediatorInitialized() {
        return mopubMediator != null;
    }

    public boolean isMopubMedrectInitialized() {
        return mopubMedrect != null;
    }

    public boolean isTapjoyInitialized() {
        return tapjoy != null;
    }

    public boolean isVungleInitialized() {
        return vungle != null;
    }

    public IncentivizedAdProvider getIncentivizedByName(Activity activity, String providerName) {
        IncentivizedAdProvider provider = null;
        // Matching ignores case, so "AdColony" and "ADCOLONY" both reach the AdColony case. Any
        // other name leaves provider null and returns null, and a null providerName throws
        // NullPointerException on toLowerCase.
        switch (providerName.toLowerCase()) {
            case "adcolony":
                provider = getAdColony(activity);
                break;
            case "tapjoy":
                provider = getTapjoy(activity);
                break;
            case "applovin":
                provider = getAppLovin();
                break;
            case "vungle":
                provider = getVungle(activity);
                break;
        }
        return provider;
    }

    /**
     * Used by every getter that posts an event except the Google Play backfill one. It posts
     * AD_NETWORK_CONFIGURED with no failure reason, no ad type and the backfill flag false.
     */
    private void postConfiguredEvent(AdNetwork network) {
        AdEventManager.postEvent(EventType.AD_NETWORK_CONFIGURED,
                AdFailureReason.NONE, network, AdType.NONE, false);
    }

    /**
     * Goes through getInstance, so it builds any of the nine network-config providers not yet
     * created, posting their configured events along the way. It returns them in a fixed order:
     * AdColony, Applifier, AppLovin, Google Play, Google Play backfill, MoPub mediator, MoPub
     * medrect, Tapjoy, Vungle. The four resource-based providers are not included.
     */
    public static List<Object> getAllProviders(Activity activity) {
        List<Object> providerList = new ArrayList<>();
        Providers ps = Providers.getInstance();
        providerList.add(ps.getAdColony(activity));
        providerList.add(ps.getApplifier(activity));
        providerList.add(ps.getAppLovin());
        providerList.add(ps.getGooglePlay());
        providerList.add(ps.getGooglePlayBackfill());
        providerList.add(ps.getMopubMediator());
        providerList.add(ps.getMopubMedrect());
        providerList.add(ps.getTapjoy(activity));
        providerList.add(ps.getVungle(activity));
        return providerList;
    }


}
