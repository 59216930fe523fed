package com.cydero.ads.manager.interfaces;

import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.contextualAd.interfaces.ContextualAdManager;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.utils.keywords.KeywordStore;

/**
 * Combines all five per-format manager interfaces, so one object exposes every ad type and the
 * activity lifecycle callbacks.
 */
public interface AdManager extends BannerAdManager, ContextualAdManager, IncentivizedAdManager, InterstitialAdManager, OfferWallManager {

  /**
   * Gets a store that can be used to obtain Targeting Keywords.
   *
   * @return a store that can be used to obtain Targeting Keywords
   */
  KeywordStore getKeywordStore();

}
