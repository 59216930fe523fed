/*
 * Static front end over the ad SDK for the whole app. It sets the SDK up once, decides whether ads
 * appear at all, and routes banner, interstitial, contextual, rewarded-video and offer-wall
 * requests to the SDK, adapting its callbacks to the app's listeners. adsEnabled combines the
 * free-build flag, preferences and the NoAds inventory item, and the banner and interstitial calls
 * check it first. The remove-ads flow either buys through the purchasing manager or opens a
 * configured link.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cydero.ads.Ads;
import com.cydero.ads.BannerListener;
import com.cydero.ads.ContextualAdLoadListener;
import com.cydero.ads.ContextualAdShowListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.logging.AdVisibilityManager;
import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.AdLogger;
import com.cydero.ads.utils.logging.LogEntry;
import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.PurchasePromptDialogBuilder;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.List;

import timber.log.Timber;

public class AdManager {
    /**
     * Set by the first initialize call and never cleared, so later initialize calls do nothing.
     * updateUserId also requires it before writing to the keyword store.
     */
    private static boolean initialized = false;
    private static final String LAUNCH_AD_LIMITED_EVENT_KEY = "com.renvifen.core.ads.ad_manager.launch_ad_limited_event_key";
    /**
     * Key under which each rewarded incentivized view is recorded as a limited event in onReward.
     */
    private static final String INCENTIVZED_LIMITED_EVENT_KEY = "com.renvifen.core.ads.ad_manager.incentivized_limited_event_key";

    /**
     * Runs its body once per process. It registers the remove-ads receiver, initialises the SDK,
     * tags the user id and installs logging, then preloads a non-tower rewarded video.
     */
    public static void initialize(final Application application) {
        if (!initialized) {
            initialized = true;
            final boolean logEnabled = Config.DEBUG;
            // Starts the remove-ads flow when the SDK broadcasts remove_ads. This only happens
            // when the SDK's current activity is a BaseActivity, because the purchasing manager
            // comes from that class.
            LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    Activity activity = Ads.getCurrentActivity();
                    if (activity != null && activity instanceof BaseActivity) {
                        final GenericPurchasingManager purchaseManager = ((BaseActivity) activity).getPurchasingManager();
                        removeAds(activity, purchaseManager);
                    }
                }
            }, new IntentFilter("com.cydero.ads.remove_ads"));
            // Initialize logic
            Ads.init(application, Config.DEBUG);
            Ads.setGcmSenderId(application.getString(R.string.GCM_SENDER_ID));
            Ads.enableLogging(logEnabled);

            long userId = Preferences.getInstance().getUserId();
            // -1 means no known user, so the keyword is set only for a real id. updateUserId
            // covers ids that arrive after startup.
            if(userId != -1) {
                Ads.getKeywordStore().put("userId", "" + userId);
            }

            // SDK log entries reach Timber only when logEnabled, which comes from Config.DEBUG,
            // was true at initialisation.
            AdLog.registerAdLogger(new AdLogger() {
                @Override
                public void log(LogEntry entry) {
                    if (logEnabled) {
                        Timber.d(entry.toLogString());
                    }
                }
            });

            // Preload is subject to the SDK cap check in loadIncentivizedAd; when the user is not
            // eligible, nothing loads.
            loadIncentivizedAd(false);
        }
    }

    /**
     * When ads are disabled nothing is placed, and bannerListener is never called.
     */
    public static void placeBanner(Activity activity, FrameLayout layout, BannerListener bannerListener) {
        if (adsEnabled()) {
            Ads.placeBannerAd(activity, layout, bannerListener);
        }
    }

    public static void loadInterstitialAd(AdPlacement placement) {
        loadInterstitialAd(placement, null);
    }

    /**
     * Default loads a plain interstitial and only logs the outcome, so a listener passed with
     * Default goes uncalled while ads are on. Any other placement loads a contextual ad by its SDK
     * name, substituting a logging listener when none is given.
     */
    public static void loadInterstitialAd(AdPlacement placement, ContextualAdLoadListener contextualAdLoadListener) {
        if (adsEnabled() && !AdVisibilityManager.areInterstitialsMuted()) {
            if (placement == AdPlacement.Default) {
                Ads.loadInterstitialAd(new InterstitialLoadListener() {
                    @Override
                    public void onInterstitialReady() {
                        Timber.d("Ad Loaded successfully!");
                    }

                    @Override
                    public void onFailure(AdFailureReason reason) {
                        Timber.d("Ad Failed due to: " + reason);
                    }
                });
            } else {
                if(contextualAdLoadListener == null) {
                    contextualAdLoadListener = new ContextualAdLoadListener() {
                        @Override
                        public void onContextualAdReady(String placement) {
                        }

                        @Override
                        public void onFailure(AdFailureReason adFailureReason, String placement) {
                            Timber.e("Ad failed to load! Reason: " + adFailureReason.name());
                        }
                    };
                }
                Ads.loadContextualAd(placement.getName(), contextualAdLoadListener);
            }
        } else {
            // Ads off or interstitials muted: a supplied listener gets onFailure with NONE at
            // once, so a caller waiting on it can continue.
            if(contextualAdLoadListener != null) {
                contextualAdLoadListener.onFailure(AdFailureReason.NONE, placement.getName());
            }
        }
    }

    /**
     * Uses an empty completion listener, for callers that do not wait on the ad.
     */
    public static void showInterstitialAd(AdPlacement placement) {
        showInterstitialAd(placement, new AdShowListener() {
            @Override
            public void onAdShowComplete() {

            }
        });
    }

    /**
     * InterstitialAdShownEvent is posted before anything is known to show. Every finish, failure,
     * dismiss and skipped branch below posts InterstitialAdHiddenEvent and then calls the
     * listener, so each reported outcome pairs a hidden event with the shown one.
     */
    public static void showInterstitialAd(AdPlacement placement, final AdShowListener listener) {
        Application.getEventBus().post(new InterstitialAdShownEvent());
        if (adsEnabled() && !AdVisibilityManager.areInterstitialsMuted()) {
            // Default shows the plain interstitial; other placements show the contextual ad loaded
            // earlier under the same name.
            if (placement == AdPlacement.Default) {
                Ads.showInterstitialAd(new InterstitialShowListener() {
                    @Override
                    public void onInterstitialShown() {
                    }

                    @Override
                    public void onInterstitialFinished() {
                        Application.getEventBus().post(new InterstitialAdHiddenEvent());
                        if(listener != null) {
                            listener.onAdShowComplete();
                        }
                    }

                    @Override
                    public void onFailure(AdFailureReason reason) {
                        Application.getEventBus().post(new InterstitialAdHiddenEvent());
                        if (listener != null) {
                            listener.onAdShowComplete();
                        }
                    }
                });
            } else {
                Ads.showContextualAd(placement.getName(), new ContextualAdShowListener() {
                    @Override
                    public void onContextualAdShowing(String placement) {
                    }

                    @Override
                    public void onFailure(AdFailureReason adFailureReason, String placement) {
                        Application.getEventBus().post(new InterstitialAdHiddenEvent());
                        if(listener != null) {
                            listener.onAdShowComplete();
                        }
                    }

                    @Override
                    public void onContextualAdDismissed(String placement) {
                        Application.getEventBus().post(new InterstitialAdHiddenEvent());
                        if(listener != null) {
                            listener.onAdShowComplete();
                        }
                    }
                });
            }
        } else {
            // Ads off or muted: report completion immediately so the caller's flow goes on without
            // an ad.
            Application.getEventBus().post(new InterstitialAdHiddenEvent());
            if (listener != null) {
                listener.onAdShowComplete();
            }
        }
    }

    /**
     * The tower flag goes to the SDK cap manager; if it reports the user ineligible, no video is
     * requested.
     */
    public static void loadIncentivizedAd(boolean tower) {
        if (!IncentivizedVideoCapManager.eligibileForIncentivized(tower)) {
            return;
        }

        Ads.loadIncentivizedAd();
    }

    /**
     * True only when the Advertisements category yields at least one store commodity; a null or
     * empty list gives false.
     */
    public static boolean canPurchaseRemoveAds() {
        List<StoreCommodity> storeCommodities = getRemoveAdsCommodities();

        if(storeCommodities == null || storeCommodities.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Adapts the SDK rewarded-video callbacks to the caller's listener. After a finished video the
     * next non-tower video is preloaded before the caller hears completion.
     */
    public static void showIncentivizedAd(final IncentivizedAdShowListener listener) {
        Ads.showIncentivizedAd(new IncentivizedShowListener() {
            @Override
            public void onIncentivizedShown() {
            }

            @Override
            public void onIncentivizedFinished() {
                loadIncentivizedAd(false);
                listener.onAdShowComplete();
            }

            // No video ready: show a spinner and return true. onIncentivizedLoaded then hides it
            // and calls showIncentivizedAd again with the same listener.
            @Override
            public boolean onNoIncentivizedReady() {
                SpinnerHelper.showSpinner(Ads.getCurrentActivity());
                return true;
            }

            @Override
            public void onIncentivizedLoaded() {
                SpinnerHelper.hideSpinner();
                showIncentivizedAd(listener);
            }

            @Override
            public void onReward(boolean rewarded) {
                // Only rewarded views count toward the incentivized limited event, but the caller
                // hears the result either way.
                if (rewarded) {
                    LimitedEvent.occur(INCENTIVZED_LIMITED_EVENT_KEY);
                }
                listener.onReward(rewarded);
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                // Failure hides any spinner and still reports completion, so a failed video ends
                // the caller's wait.
                SpinnerHelper.hideSpinner();
                listener.onAdShowComplete();
            }
        });
    }

    public static Activity getCurrentActivity() {
        return Ads.getCurrentActivity();
    }

    /**
     * Marker events posted on the app event bus around interstitials; they carry no data.
     */
    public static class InterstitialAdShownEvent {}

    public static class InterstitialAdHiddenEvent {}

    public static void showOfferWall() {
        showOfferWall(null);
    }

    /**
     * The spinner shows before loading. It is hidden on load failure, on show failure, or once the
     * wall is shown.
     */
    public static void showOfferWall(final OfferWallShowListener listener) {
        SpinnerHelper.showSpinner(Ads.getCurrentActivity());
        Ads.loadOfferWall(new OfferWallLoadListener() {
            @Override
            public void onOfferWallReady() {
                Ads.showOfferWall(new OfferWallShowListener() {
                    @Override
                    public void onOfferWallShown() {
                        SpinnerHelper.hideSpinner();
                    }

                    @Override
                    public void onFailure(AdFailureReason reason) {
                        SpinnerHelper.hideSpinner();
                        SafeToast.show(R.string.error_offerwall, Toast.LENGTH_SHORT);
                    }

                    // Finishing shows a toast and then calls the optional listener. Both failure
                    // branches only toast, so the listener hears nothing when loading or showing
                    // fails.
                    @Override
                    public void onOfferWallFinished() {
                        SafeToast.show(R.string.dialog_incentivized_offerwall_finished, Toast.LENGTH_LONG);
                        if (listener != null) {
                            listener.onOfferWallFinished();
                        }
                    }
                });
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                SpinnerHelper.hideSpinner();
                SafeToast.show(R.string.error_offerwall, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Needs both the locally mutable setting and the SDK config flag; either one false hides the
     * offer wall.
     */
    public static boolean offerWallAvailable() {
        return Settings.getMutableBoolean(R.bool.offerwall_enabled) && Ads.getConfig().offerWallEnabled();
    }

    /**
     * Same -1 rule as initialize. The update is skipped before initialization and while ads are
     * disabled.
     */
    public static void updateUserId(long userId) {
        if(adsEnabled() && initialized && userId != -1) {
            Ads.getKeywordStore().put("userId", "" + userId);
        }
    }

    /**
     * Ads are on only for a free bundle where preferences still show ads and record no remove-ads
     * purchase. Within that, a NoAds subscription turns ads off while valid, and any other NoAds
     * item turns them off unless its quantity is 0. Example: a free build with a NoAds quantity of
     * 0 gives true; a quantity of 1 gives false.
     */
    public static boolean adsEnabled() {
        InventoryLineItem toNoAds = InventoryManager.getLineItem(CommodityKey.NoAds, null);

        if (Config.BUNDLE.isFree()
                && Preferences.getInstance().isShowAds()
                && !Preferences.getInstance().hasPurchasedRemoveAds()) {
            if (toNoAds != null) {
                if (toNoAds instanceof SubscriptionItem) {
                    // A subscription that is no longer valid brings ads back.
                    return ((SubscriptionItem) toNoAds).isValid() ? false : true;
                } else if (toNoAds.getQuantity() == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // No NoAds line item at all leaves ads on.
                return true;
            }
        }
        return false;
    }

    /**
     * When the remove_ads_iap resource is true the purchase goes through the store; otherwise the
     * configured remove-ads link is opened.
     */
    public static void removeAds(final Activity activity, final GenericPurchasingManager purchasingManager) {

        if (Application.getInstance().getResources().getBoolean(R.bool.remove_ads_iap)) {
            List<StoreCommodity> storeCommodityList = getRemoveAdsCommodities();

            // A null commodity list ends the flow with only a log entry.
            if(storeCommodityList == null) {
                Timber.e("No remove ads commodities");
                return;
            }

            // REMOVE_ADS is set on the manager before a purchase starts from either branch below.
            purchasingManager.setContext(Enums.IapContext.REMOVE_ADS);
            if(storeCommodityList.size() == 1) {
                // purchase immediately, no need to bother the user more with selecting commodity
                purchasingManager.purchase(activity, storeCommodityList.get(0));
            } else {
                // With several commodities, a dialog lets the user pick one. The store-shown
                // analytics event is logged only in this branch.
                new PurchasePromptDialogBuilder(activity)
                        .setStoreCommodities(storeCommodityList)
                        .setOnCommoditySelectListener(new PurchasePromptDialogBuilder.OnCommoditySelectListener() {
                            @Override
                            public void onCommoditySelect(StoreCommodity selectedCommodity) {
                                purchasingManager.purchase(activity, selectedCommodity);
                            }
                        })
                        .show();

                Application.getAnalytics().log(new DiceEvents.StoreShown(Enums.IapContext.REMOVE_ADS));
            }
        } else {
            String url = Settings.getMutableString(R.string.android_ads_remove_ads_link);
            Uri uri = Uri.parse(url);
            // A market: URI with an id query opens the store page for that package. Any other URI
            // goes to a VIEW intent, and an exception from starting it is only logged.
            if ("market".equals(uri.getScheme()) && uri.getQueryParameter("id") != null) {
                Update.openMarketForPackage(activity, uri.getQueryParameter("id"));
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Timber.e("Exception opening URI %s", uri.toString());
                }
            }
        }

    }

    /**
     * Builds a new fetcher on each call, limited to the Advertisements category. The result may be
     * null, which both callers check.
     */
    private static List<StoreCommodity> getRemoveAdsCommodities() {
        return (new CommodityFetcher()
                        .withCommodityCategoryKeys(CommodityCategoryKey.Advertisements)
        ).get();
    }

    /**
     * Wraps a game listener so an interstitial shows before the loaded game is passed on. A
     * non-Default placement first loads its contextual ad and shows it once ready; any load
     * failure, including NONE when ads are off, passes the game on directly. Default shows at
     * once, and game-load failures pass straight through.
     */
    public static LoadGameListener wrapWithPlacement(final AdPlacement placement, final LoadGameListener listener) {

        return new LoadGameListener() {
            @Override
            public void onGame(final String gameId) {
                if(placement != AdPlacement.Default) {
                    AdManager.loadInterstitialAd(placement, new ContextualAdLoadListener() {
                        @Override
                        public void onContextualAdReady(String placementName) {
                            showInterstitialAd(placement, new AdShowListener() {
                                @Override
                                public void onAdShowComplete() {
                                    listener.onGame(gameId);
                                }
                            });
                        }

                        @Override
                        public void onFailure(AdFailureReason adFailureReason, String placementName) {
                            // Fire the listener anyways - even if ad fails
                            listener.onGame(gameId);
                        }
                    });
                } else {
                    AdManager.showInterstitialAd(placement, new AdShowListener() {
                        @Override
                        public void onAdShowComplete() {
                            listener.onGame(gameId);
                        }
                    });
                }
            }

            @Override
            public void onFailure(FailureReason reason) {
                listener.onFailure(reason);
            }
        };
    }
}
