/*
 * Acts as one facade over five ad sub-managers (banner, interstitial, incentivized, offer wall,
 * contextual), each built at init as a working or disabled variant according to the config flags.
 * After init, every ad call is forwarded to the matching sub-manager. Each load, show and place
 * call turns an exception into a listener failure with UNCAUGHT_EXCEPTION. Activity lifecycle
 * events are fanned out to all five sub-managers. init also seeds the keyword store with the app's
 * package name and version data, so it has to run before any other call.
 */
package com.cydero.ads.manager.impls;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.ContextualAdLoadListener;
import com.cydero.ads.ContextualAdShowListener;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.banner.impls.BannerAdManagerDisabled;
import com.cydero.ads.banner.impls.BannerAdManagerImpl;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.banner.prebid.AppnexusPrebid;
import com.cydero.ads.contextualAd.impls.ContextualAdManagerDisabled;
import com.cydero.ads.contextualAd.impls.ContextualAdManagerImpl;
import com.cydero.ads.contextualAd.interfaces.ContextualAdManager;
import com.cydero.ads.incentivized.impls.IncentivizedAdManagerDisabled;
import com.cydero.ads.incentivized.impls.IncentivizedAdManagerImpl;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerDisabled;
import com.cydero.ads.interstitial.impls.InterstitialAdManagerImpl;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManager;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.offerwall.impls.OfferWallManagerDisabled;
import com.cydero.ads.offerwall.impls.OfferWallManagerImpl;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.utils.keywords.KeywordStore;

import java.util.Arrays;
import java.util.List;

public class AdManagerImpl implements AdManager {

  /**
   * These stay null until init runs with a non-null config; the initialize helpers then fill each
   * one, falling back to a disabled variant when that ad type is switched off.
   */
  BannerAdManager bannerAdManager;
  IncentivizedAdManager incentivizedAdManager;
  ContextualAdManager contextualAdManager;
  InterstitialAdManager interstitialAdManager;
  OfferWallManager offerWallManager;

  /**
   * The same store that init fills with package keys; it is handed out unchanged by
   * getKeywordStore.
   */
  KeywordStore keywordStore;

  /**
   * Returns this so construction and init can be chained. With a null config no sub-manager is
   * built and the five fields stay null, leaving the delegating methods without targets.
   * keywordStore must be non-null because it is written to below.
   */
  public AdManagerImpl init(Application application, AdManagerConfig adManagerConfig, KeywordStore keywordStore){
    if(adManagerConfig!=null) {
      bannerAdManager = initializeBannerAdManager(application, adManagerConfig);
      interstitialAdManager = initializeInterstitialAdManager(application, adManagerConfig);
      incentivizedAdManager = initializeIncentivizedAdManager(application, adManagerConfig);
      offerWallManager = initializeOfferWallAdManager(application, adManagerConfig);
      contextualAdManager = initializeContextualAdManager(adManagerConfig);
    }

    this.keywordStore = keywordStore;

    // A NameNotFoundException is swallowed, so the store just lacks the package keys and init
    // still returns normally.
    try {
      updateKeywordStoreWithPackageInfo(keywordStore, getPackageInfo(application));
    } catch (PackageManager.NameNotFoundException ignored) { }

    return this;
  }

  /**
   * Writes three keys, e.g. package "com.example.app", versionName "1.2", versionCode 12 gives
   * applicationId=com.example.app, version=1.2, versionCode=12.
   */
  protected void updateKeywordStoreWithPackageInfo(KeywordStore keywordStore, PackageInfo packageInfo) {
    keywordStore.put("applicationId", packageInfo.packageName);
    keywordStore.put("version", packageInfo.versionName);
    // noinspection deprecated
    keywordStore.put("versionCode", packageInfo.versionCode);
  }

  protected PackageInfo getPackageInfo(Application application) throws PackageManager.NameNotFoundException {
    // Looks up the app's own package with flags 0, so only the basic fields, such as the name and
    // versions used above, are filled.
    return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
  }

  /**
   * Every initialize helper follows this pattern: a config flag picks the Impl, initialized at
   * once, or a Disabled variant of the same interface, so the delegating methods can call the
   * field without checking the flag again.
   */
  protected InterstitialAdManager initializeInterstitialAdManager(Application application, AdManagerConfig adManagerConfig){
    if(adManagerConfig.interstitialsEnabled()) {
      return new InterstitialAdManagerImpl().init(application);
    } else {
      return new InterstitialAdManagerDisabled();
    }
  }

  protected BannerAdManager initializeBannerAdManager(Application application, AdManagerConfig adManagerConfig) {
    if(adManagerConfig.bannersEnabled()) {
      // Only the banner path reads the network config; the banner manager receives a prebid object
      // built from the Appnexus section of that config.
      return new BannerAdManagerImpl().init(application, adManagerConfig, new AppnexusPrebid(adManagerConfig.getNetworkConfig().getAppnexusConfig()));
    } else {
      return new BannerAdManagerDisabled();
    }
  }

  protected OfferWallManager initializeOfferWallAdManager(Application application, AdManagerConfig adManagerConfig) {
    if(adManagerConfig.offerWallEnabled()) {
      return new OfferWallManagerImpl().init(application, adManagerConfig);
    } else {
      return new OfferWallManagerDisabled();
    }
  }

  protected IncentivizedAdManager initializeIncentivizedAdManager(Application application, AdManagerConfig adManagerConfig) {
    if(adManagerConfig.incentivizedEnabled()) {
      return new IncentivizedAdManagerImpl().init(application, adManagerConfig);
    } else {
      return new IncentivizedAdManagerDisabled();
    }
  }

  protected ContextualAdManager initializeContextualAdManager(AdManagerConfig adManagerConfig) {
    if (adManagerConfig.contextualAdEnabled()) {
      // Unlike the other sub-managers, the contextual one is initialized with neither the
      // application nor the config.
      return new ContextualAdManagerImpl().init();
    } else {
      return new ContextualAdManagerDisabled();
    }
  }

  // Incentivized RewardedVideo Ads

  @Override
  public void loadIncentivizedAd(Activity activity, IncentivizedLoadListener incentivizedLoadListener) {
    // An exception thrown by the sub-manager is caught and reported to the listener as
    // UNCAUGHT_EXCEPTION, so the caller hears of it through the same callback as an ordinary
    // failure. The listener is called inside the catch, so it must be non-null.
    try {
      incentivizedAdManager.loadIncentivizedAd(activity, incentivizedLoadListener);
    } catch (Exception e) {
      incentivizedLoadListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
    }
  }

  @Override
  public void showIncentivizedAd(Activity activity, IncentivizedShowListener incentivizedShowListener) {
    try {
      incentivizedAdManager.showIncentivizedAd(activity, incentivizedShowListener);
    } catch (Exception e) {
      incentivizedShowListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
    }
  }

  @Override
  public boolean isIncentivizedAvailable() {
    // There is no try/catch here, so an exception from the sub-manager reaches the caller.
    return incentivizedAdManager.isIncentivizedAvailable();
  }

  // Interstitial Ads

  @Override
  public void loadInterstitialAd(Activity activity, InterstitialLoadListener interstitialLoadListener) {
    try {
      interstitialAdManager.loadInterstitialAd(activity, interstitialLoadListener);
    } catch (Exception e) {
      interstitialLoadListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
    }
  }

  @Override
  public void showInterstitialAd(Activity activity, InterstitialShowListener interstitialShowListener) {
    try {
      interstitialAdManager.showInterstitialAd(activity, interstitialShowListener);
    } catch (Exception e) {
      interstitialShowListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
    }
  }

  // Contextual Ads

  @Override
  public void loadContextualAd(Activity activity, String context, ContextualAdLoadListener contextualAdLoadListener) {
    try {
      contextualAdManager.loadContextualAd(activity, context, contextualAdLoadListener);
    } catch (Exception e) {
      // The contextual listeners also get the context string back, so a caller loading several
      // contexts can tell which one failed.
      contextualAdLoadListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION, context);
    }
  }

  @Override
  public void showContextualAd(Activity activity, String context, ContextualAdShowListener contextualAdShowListener) {
    try {
      contextualAdManager.showContextualAd(activity, context, contextualAdShowListener);
    } catch (Exception e) {
      contextualAdShowListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION, context);
    }
  }

  // Banner Ads

  @Override
  public void setRefreshIntervalMilliseconds(long refreshIntervalMilliseconds) {
    // The three banner setters forward directly, without exception handling, unlike placeBannerAd.
    bannerAdManager.setRefreshIntervalMilliseconds(refreshIntervalMilliseconds);
  }

  @Override
  public void setRetryIntervalMilliseconds(long retryIntervalMilliseconds) {
    bannerAdManager.setRetryIntervalMilliseconds(retryIntervalMilliseconds);
  }

  @Override
  public void setRefreshMinimumVisibilityRatio(double refreshMinimumVisibilityRatio) {
    bannerAdManager.setRefreshMinimumVisibilityRatio(refreshMinimumVisibilityRatio);
  }

  @Override
  public void placeBannerAd(Activity activity, FrameLayout frameLayout, BannerListener bannerListener) {
    try {
      bannerAdManager.placeBannerAd(activity, frameLayout, bannerListener);
    } catch (Exception e) {
      bannerListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
    }
  }

  // OfferWall

  @Override
  public void loadOfferWall(Activity activity, OfferWallLoadListener offerWallLoadListener) {
    try {
      offerWallManager.loadOfferWall(activity, offerWallLoadListener);
    } catch (Exception e) {
      offerWallLoadListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
    }
  }

  @Override
  public void showOfferWall(Activity activity, OfferWallShowListener offerWallShowListener) {
    try {
      offerWallManager.showOfferWall(activity, offerWallShowListener);
    } catch (Exception e) {
      offerWallShowListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
    }
  }

  // Activity Lifecycle

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Each lifecycle event goes to all five sub-managers, disabled ones included, in the order
    // given by getActiveCallbacks. With no try/catch, an exception in one sub-manager stops
    // delivery to those after it.
    for(Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()){
      callbacks.onActivityCreated(activity, savedInstanceState);
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    for(Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()){
      callbacks.onActivityStarted(activity);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    for(Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()){
      callbacks.onActivityResumed(activity);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    for(Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()){
      callbacks.onActivityPaused(activity);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    for(Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()){
      callbacks.onActivityStopped(activity);
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    for(Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()){
      callbacks.onActivitySaveInstanceState(activity, outState);
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    for(Application.ActivityLifecycleCallbacks callbacks : getActiveCallbacks()){
      callbacks.onActivityDestroyed(activity);
    }
  }

  private List<Application.ActivityLifecycleCallbacks> getActiveCallbacks(){
    // Builds a fresh fixed-size list on every call, in the order banner, incentivized,
    // interstitial, offer wall, contextual, which is the dispatch order for lifecycle events. The
    // fields are read at call time, so the list holds whatever init assigned.
    return Arrays.asList(new Application.ActivityLifecycleCallbacks[]{bannerAdManager, incentivizedAdManager, interstitialAdManager, offerWallManager, contextualAdManager});
  }

  /**
   * Returns the store passed to init, or null if init has not run.
   */
  @Override
  public KeywordStore getKeywordStore() {
    return keywordStore;
  }

}
