/*
 * Adapts the BrandBoost SDK to the interstitial manager's init, load and show cycle, with an
 * optional Prestitial promo screen shown before the SDK launches. init must run first because it
 * creates both the SDK object and the prestitial that load and show use. Readiness always means
 * that retrieveItemKey() returns a non-null key. When the SDK reports an item ready, a promo offer
 * code from settings is redeemed and the reward is added to the player's currency in the
 * inventory.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;

import com.oblario.brandboost.BrandBoost;
import com.oblario.brandboost.BrandBoostCallbacks;
import com.oblario.brandboost.GameSpecification;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.ads.prestitial.Prestitial;
import com.renvifen.core.ads.prestitial.PrestitialOnClickListener;
import com.renvifen.core.ads.prestitial.PrestitialOnShowListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.offers.datasource.OfferDataSource;
import com.renvifen.jarcore.offers.datasource.V2OfferPostResponseDto;

public class IntBrandBoost extends BaseInterstitialAdapter {
    private static final String TAG = IntBrandBoost.class.getCanonicalName();
    private static final String PROVIDER_NAME = "brandboost";
    private static final String PARTNER_NAME = "examplestudio";
    /**
     * Created in init; loadInterstitial, showInterstitial and the prestitial click listener all
     * dereference it, so init has to run before any of them.
     */
    private BrandBoost mBrandBoostInterstitial;
    private boolean campaignReady;
    private Prestitial bbPrestitial;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void init() {
        super.init();
        // The manager's activity is the SDK context, and the numeric user id is turned into a
        // string by concatenating it with an empty string.
        Activity act = InterstitialManager.getInstance().getActivity();
        Preferences prefs = new Preferences();

        analytics(AdEvent.Stage.INIT, "init/request");

        // The site and game names come from the current ad configuration, so a configuration
        // change only takes effect on the next init.
        GameSpecification gameSpecification = new GameSpecification(PARTNER_NAME, AdConfig.getCurrentConfiguration().getBrandboostSiteName(),
                AdConfig.getCurrentConfiguration().getBrandboostGameName());
        boolean testMode = false;
        mBrandBoostInterstitial = new BrandBoost(act, gameSpecification, prefs.getUserId() + "", testMode, _brandBoostCallbacks);

        // The content URL comes from a remote setting, with an empty default when that setting is
        // absent.
        bbPrestitial = new Prestitial(Settings.getString("brandboost_promo_content_url", ""));
        // When the prestitial path is taken, the BrandBoost launch waits for this tap; if the user
        // never taps, launch is never called for that show.
        bbPrestitial.setOnClickListener(new PrestitialOnClickListener() {
            @Override
            public void onClick(Prestitial prestitial) {
                analytics(AdEvent.Stage.SHOW, "success/prestitial/click");

                Application.getAnalytics().log(Analytics.ADS_BB_Showing);
                mBrandBoostInterstitial.launch();
            }
        });
        // Success is reported to the base adapter as soon as the prestitial appears, before any
        // tap or BrandBoost launch.
        bbPrestitial.setOnShowListener(new PrestitialOnShowListener() {
            @Override
            public void onShow(Prestitial prestitial) {
                analytics(AdEvent.Stage.SHOW, "success/prestitial/showing");

                Application.getAnalytics().log(Analytics.ADS_BB_Prestitial_Showing);
                onSuccess();
            }
        });
        // Caching at init gives isCached() a chance to be true by the first show. The item key
        // returned here is discarded; load and show fetch and check it again.
        bbPrestitial.cacheAssets();
        mBrandBoostInterstitial.retrieveItemKey();
    }

    @Override
    public void loadInterstitial() {
        super.loadInterstitial();
        // Nothing is fetched here: a null key is reported to the manager as a failed load, and a
        // non-null key only logs success.
        String itemKey = mBrandBoostInterstitial.retrieveItemKey();
        if (itemKey == null) {
            analytics(AdEvent.Stage.LOAD, "failure/no_item_key");
            // Logged under the shared not-ready event, with the provider parameter telling this
            // adapter apart from the others.
            Application.getAnalytics().log(Analytics.ADS_MOPUB_Not_Ready, new Params().put("provider", PROVIDER_NAME));
            InterstitialManager.getInstance().customEventDidFailToLoadAd();
        } else {
            analytics(AdEvent.Stage.LOAD, "success");
        }
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();

        // The key is checked again at show time because it may have changed since load; a null key
        // reports failure and hands over to the manager's failover.
        String itemKey = mBrandBoostInterstitial.retrieveItemKey();
        if (itemKey == null) {
            analytics(AdEvent.Stage.SHOW, "failure/not_ready");

            onFailure();
            InterstitialManager.getInstance().showFailover();
        } else {
            // Three outcomes: with the flag off and assets cached, the prestitial shows. Otherwise
            // BrandBoost launches at once. For example, flag on and cached logs
            // success/no_prestitial, while not cached logs success/prestitial_not_cached whatever
            // the flag says.
            boolean prestitialDisabled = Settings.getBoolean("brandboost_prestitial_disable",
                    false);
            if (!prestitialDisabled && bbPrestitial.isCached()) {
                analytics(AdEvent.Stage.SHOW, "prestitial/opening");
                showPrestitial();
            } else {
                if (!bbPrestitial.isCached()) {
                    analytics(AdEvent.Stage.SHOW, "success/prestitial_not_cached");
                } else {
                    analytics(AdEvent.Stage.SHOW, "success/no_prestitial");
                }
                onSuccess();
                mBrandBoostInterstitial.launch();
            }
        }
    }

    private void showPrestitial() {
        // The prestitial needs the dialog launch context, not the init activity. If that context
        // is null, failure is reported and the manager shows its failover instead.
        Activity act = InterstitialManager.getInstance().getDialogLaunchContext();

        if (act != null) {
            bbPrestitial.show(act);
        } else {
            analytics(AdEvent.Stage.SHOW, "failure/prestitial/launch_context_null");
            onFailure();
            InterstitialManager.getInstance().showFailover();
        }
    }

    /**
     * As an instance field initializer, this is assigned during construction, so it already exists
     * when init passes it to the BrandBoost constructor.
     */
    private BrandBoostCallbacks _brandBoostCallbacks = new BrandBoostCallbacks() {

        @Override
        public boolean onBrandBoostCampaignReady(final String itemKey) {
            return true;
        }

        @Override
        public void onBrandBoostItemReady(final String itemKey) {
            analytics(AdEvent.Stage.SHOW, "item_ready");

            // On redemption the offer amount is added to the currency commodity and listeners are
            // notified; for example, a quantity of 100 plus an amount of 25 is stored as 125. On
            // failure only a toast and an analytics event follow.
            OfferDataSource.redeemOfferCode(Settings.getString("brandboost_promo_offer_code", ""), new OfferDataSource.OfferListener() {
                @Override
                public void onOfferRedeemed(V2OfferPostResponseDto offer) {
                    analytics(AdEvent.Stage.SHOW, "redemption/success");
                    InventoryManager inv = InventoryManager.getInstance();
                    InventoryLineItem currency = inv.getCommodity(Config.CURRENCY.getCommodityId());
                    currency.setQuantity(currency.getQuantity() + offer.getAmount());
                    inv.setCommodity(currency);
                    inv.notifyInventoryChanged();

                    OfferDataSource.toastSuccess(offer.getAmount());
                }

                @Override
                public void onOfferFailed(String message) {
                    analytics(AdEvent.Stage.SHOW, "redemption/failure");
                    OfferDataSource.toastFailure();
                }

            });

            // Runs as soon as redeemOfferCode returns, independent of which listener method later
            // fires.
            mBrandBoostInterstitial.itemGranted(itemKey);
        }

        @Override
        public void onBrandBoostHoverTapped() {}

        @Override
        public void onBrandBoostClosed(final ClosedReason reason) {
            analytics(AdEvent.Stage.SHOW, "brandboost_closed");
        }

    };

}
