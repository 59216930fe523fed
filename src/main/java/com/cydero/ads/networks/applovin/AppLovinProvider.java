/*
 * Adapts the AppLovin SDK to the banner, interstitial and incentivized provider interfaces, and
 * keeps the SDK user id in step with a keyword store. Only the first instance constructed
 * initializes the SDK, stores its config and keyword store, and creates the incentivized ad; later
 * instances return early with those fields left null. Interstitials are loaded on the UI thread
 * into lastInterstitialAd, shown from it, and dropped by invalidateInterstitial when the ad is
 * hidden. Banners and incentivized ads report through the listeners passed with each call, and
 * interstitial and banner load error codes are mapped to generic failure reasons.
 */
package com.cydero.ads.networks.applovin;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.applovin.listeners.ApplovinEmptyListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.keywords.KeywordStore;
import com.cydero.ads.utils.keywords.KeywordStoreUpdateListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.List;

public class AppLovinProvider extends EmptyActivityLifecycleCallbacks
        implements BannerAdProvider, IncentivizedAdProvider, InterstitialAdProvider, KeywordStoreUpdateListener {

	public static final String NAME = "applovin";
	/**
	 * This is a static guard: once it is set, any further constructor returns before assigning a
	 * field, so only one instance is fully set up.
	 */
	private static boolean initialized = false;

    private AppLovinConfig config;
    private KeywordStore keywordStore;

	/**
	 * Created only by the first constructor and null on any later instance. This is why the
	 * incentivized load and show check it before use.
	 */
	private AppLovinIncentivizedInterstitial incentivizedInterstitial;

	/**
	 * Set by a successful interstitial load and cleared by invalidateInterstitial. Showing fails
	 * with NO_AD_AVAILABLE while it is null.
	 */
	private AppLovinAd lastInterstitialAd;

    public AppLovinProvider(Context context, AppLovinConfig config, KeywordStore keywordStore) {
		if (initialized) {
			return;
		}

        this.keywordStore = keywordStore;
		this.config = config;
        // Registering here lets a later userId change reach onKeywordStoreUpdate.
        this.keywordStore.addUpdateListener(this);

        initialized = true;

		AppLovinSdk.initializeSdk(context);
		incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(context);

        // This call must follow the creation of incentivizedInterstitial, because setUserId skips
        // a null ad and the id would otherwise not be applied until the next userId update.
        setUserId();

		AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.NONE, EventType.AD_NETWORK_CONFIGURED,
				new Pair<String, Object>("SDK Version", "6.1.5"));
	}

	/**
	 * The view is handed to the listener before loading starts, so the caller can place it while
	 * the ad loads. Load results and clicks then arrive on the same listener.
	 */
	public void createBannerAd(final Activity activity,
							   final BannerProviderListener listener) {
		final AppLovinAdView adView = new AppLovinAdView(getSdk(activity), AppLovinAdSize.BANNER, activity);
		// With auto destroy off, the view is released through the returned AdBanner's destroy.
		adView.setAutoDestroy(false);

		final AdBanner adBanner = new AdBanner() {
			@Override
			public void destroy() {
				adView.destroy();
			}
		};

		adView.setAdLoadListener(new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd appLovinAd) {
				AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.BANNER, EventType.AD_LOAD_SUCCEEDED);
				listener.onBannerAdLoaded();
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				AdFailureReason reason = getFailureReason(errorCode);
				AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.BANNER, EventType.AD_LOAD_FAILED,
						new Pair<String, Object>("Error Code", String.valueOf(errorCode)),
						AdLog.reasonExtra(reason));
				// adBanner is passed with the failure so the caller can still destroy the view it
				// was given in onBannerCreated.
				listener.onBannerLoadFailed(adBanner, reason);
			}
		});

		adView.setAdClickListener(new AppLovinAdClickListener() {
			@Override
			public void adClicked(AppLovinAd appLovinAd) {
				listener.onBannerClicked();
			}
		});

		listener.onBannerCreated(adView, adBanner);

		AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.BANNER, EventType.AD_LOAD_REQUESTED);
		adView.loadNextAd();
	}

	/**
	 * The request is made on the UI thread. Each successful load overwrites lastInterstitialAd, so
	 * only the newest ad is shown.
	 */
	public void loadInterstitialAd(final Activity activity,
                                   final InterstitialProviderLoadListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppLovinAdService applovin = getSdk(activity).getAdService();
				applovin.loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
					@Override
					public void adReceived(AppLovinAd ad) {
						AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
						lastInterstitialAd = ad;
						listener.onInterstitialReady();
					}

					@Override
					public void failedToReceiveAd(int errorCode) {
						AdFailureReason reason = getFailureReason(errorCode);
						AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
								AdLog.reasonExtra(reason));
						listener.onInterstitialLoadFailure(reason);
					}
				});
			}
		});
	}

    /**
     * This asks the SDK's own preload cache and is independent of lastInterstitialAd, which is
     * what showInterstitialAd actually uses.
     */
    public boolean hasPreloadedInterstitial(Activity activity) {
        return AppLovinSdk.getInstance(activity).getAdService().hasPreloadedAd(AppLovinAdSize.INTERSTITIAL);
    }

	/**
	 * The check and the show both run on the UI thread, so even the no-ad failure reaches the
	 * listener asynchronously.
	 */
	public void showInterstitialAd(final Activity activity,
                                   final InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (lastInterstitialAd != null) {
                    AppLovinSdk sdk = getSdk(activity);
					AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(sdk, activity);
					adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
						@Override
						public void adDisplayed(AppLovinAd appLovinAd) {
							AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
							listener.onInterstitialShown();
						}

						@Override
						public void adHidden(AppLovinAd appLovinAd) {
							AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
							// The stored ad is dropped before dismissal is reported, so
							// invalidation listeners hear of it first and a second show fails
							// until the next load.
							invalidateInterstitial();
							listener.onInterstitialDismissed();
						}
					});

					adDialog.setAdClickListener(new AppLovinAdClickListener() {
						@Override
						public void adClicked(AppLovinAd appLovinAd) {
							listener.onInterstitialClicked();
						}
					});
					// This renders the ad kept from the last load rather than asking the SDK for a
					// new one.
					adDialog.showAndRender(lastInterstitialAd);
				} else {
					AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
					AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
							AdLog.reasonExtra(reason));
					listener.onInterstitialShowFailure(reason);
				}
			}
		});
	}

	/**
	 * Every preload failure is reported as NO_AD_AVAILABLE whatever its error code, unlike banners
	 * and interstitials, which go through getFailureReason.
	 */
	public void loadIncentivized(final Activity activity, final IncentivizedProviderLoadListener listener) {
        if (incentivizedInterstitial != null) {
            incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INCENTIVIZED, EventType.AD_LOAD_SUCCEEDED);
                    listener.onIncentivizedReady();
                }

                @Override
                public void failedToReceiveAd(int i) {
                    AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
                    AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INCENTIVIZED, EventType.AD_LOAD_FAILED,
                            AdLog.reasonExtra(reason));
                    listener.onFailure(reason);
                }
            });
        } else {
            // This branch is reached on an instance that was not the first one constructed,
            // because its incentivized ad was never created.
            AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INCENTIVIZED, EventType.AD_LOAD_FAILED,
                    AdLog.reasonExtra(reason));
            listener.onFailure(reason);
        }
	}

	/**
	 * Readiness is taken from the SDK at show time, so no earlier loadIncentivized result is
	 * tracked here.
	 */
	public void showIncentivized(final Activity activity, final IncentivizedProviderShowListener listener) {
		if (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
			incentivizedInterstitial.show(activity, new ApplovinEmptyListener(), new AppLovinAdVideoPlaybackListener() {
				@Override
				public void videoPlaybackBegan(AppLovinAd appLovinAd) {
					listener.onIncentivizedAdShown();
				}

				@Override
				public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean fullyWatched) {
					// Finished is reported before the reward. The reward flag is whether the video
					// was fully watched, so a video ended early still calls onReward with false.
					listener.onIncentivizedAdFinished();
					listener.onReward(fullyWatched);
				}
			});
		} else {
			AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
			AdLog.log(SystemLayer.PROVIDER, AdNetwork.AppLovin, AdType.INCENTIVIZED, EventType.AD_DISPLAY_FAILED,
					AdLog.reasonExtra(reason));
			listener.onFailure(reason);
		}
	}

	/**
	 * Registration skips a listener already present.
	 */
	private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<InterstitialInvalidationListener>();
	@Override
	public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
	}

	@Override
	public void invalidateInterstitial() {
		// The stored ad is cleared first, so showInterstitialAd fails until the next successful
		// load.
		lastInterstitialAd = null;
        for (InterstitialInvalidationListener l : interstitialInvalidationListeners) {
            l.onInterstitialInvalidated(this);
        }
	}

	final List<IncentivizedInvalidationListener> incentivizedInvalidationListeners = new ArrayList<IncentivizedInvalidationListener>();
	@Override
	public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener) {
		if (!incentivizedInvalidationListeners.contains(listener)) {
			incentivizedInvalidationListeners.add(listener);
		}
	}

	@Override
	public void invalidateIncentivized() {
		// No incentivized state is held here, so this only notifies the listeners.
		for (IncentivizedInvalidationListener l : incentivizedInvalidationListeners) {
			l.onIncentivizedInvalidated(this);
		}
	}

    @Override
    public boolean isIncentivizedReady() {
        return false;
    }

	/**
	 * Other keys are ignored, and only the first instance is registered to receive these updates.
	 */
	public void onKeywordStoreUpdate(String updatedKey) {
		if ("userId".equals(updatedKey)) {
			setUserId();
		}
	}

    public AdNetwork network() {
        return AdNetwork.AppLovin;
    }

    private AppLovinSdk getSdk(Activity activity) {
        return AppLovinSdk.getInstance(activity);
    }

    // Maps AppLovin error codes to the generic failure reasons
    private AdFailureReason getFailureReason(int errorCode) {
        AdFailureReason reason;
        // For example, -400 gives NETWORK_ERROR, 204 gives NO_AD_AVAILABLE, and any code not
        // listed, such as -1, falls through to UNSPECIFIED.
        switch (errorCode) {
            case -500:
            case -400:
                reason = AdFailureReason.NETWORK_ERROR;
                break;
            case -300:
            case 204:
                reason = AdFailureReason.NO_AD_AVAILABLE;
                break;
            default:
                reason = AdFailureReason.UNSPECIFIED;
        }
        return reason;
    }

    /**
     * The id goes only to the incentivized ad. Nothing is set when the store has no userId or the
     * incentivized ad is null.
     */
    private void setUserId() {
        String userId = keywordStore.getString("userId");
        AppLovinIncentivizedInterstitial inc = incentivizedInterstitial;
        if (inc != null && userId != null) {
            inc.setUserIdentifier(userId);
        }
    }
}
