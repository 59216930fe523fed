/*
 * Sets up a MoPub banner view plus four other banner adapters that share one parent layout, so
 * that at most one banner is visible at a time. MoPub custom events name the adapter to request.
 * An adapter's success shows it, hides the others and the MoPub view, and reports the fill to
 * MoPub; its failure hides it, reports the failure and shows the MoPub view again. A local
 * broadcast receiver hides and destroys everything once ads are disabled. Every step is recorded
 * through analytics into the banner ad log and the analytics controller.
 */
package com.renvifen.core.ads.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.CustomEventListener;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.AdLogManager;
import com.renvifen.core.ads.MoPubKeywords;
import com.renvifen.core.ads.banner.adapter.BanAppLovin;
import com.renvifen.core.ads.banner.adapter.BanGreystripe;
import com.renvifen.core.ads.banner.adapter.BanMobclix;
import com.renvifen.core.ads.banner.adapter.BanWhere;
import com.renvifen.core.ads.banner.adapter.BaseBannerAdapter;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.util.log.ILogger;

import java.util.ArrayList;

public class BannerManager {

	private static final String				TAG							= BannerManager.class.getCanonicalName();

	/**
	 * Lists the adapters in creation order; showCustomBanner walks it to show one and hide the
	 * rest.
	 */
	ArrayList<BaseBannerAdapter>			bannerList					= new ArrayList<BaseBannerAdapter>();

	private BanGreystripe					greystripeBanner;
	private final MoPubView					moPubBannerView;
	private BanMobclix						mobclixBanner;
	private BanAppLovin						appLovinBanner;
	private BanWhere						whereBanner;

	private final Activity					activity;
	private final RelativeLayout			parent;
	private RelativeLayout					homeLayout;

	private ILogger							logger;

	LocalBroadcastManager					localBroadcastManager;
	BroadcastReceiver						mReceiver;

	public BannerManager(Activity activity, RelativeLayout parent, MoPubView moPubBannerView, RelativeLayout homeLayout) {
		this.activity = activity;
		this.parent = parent;
		this.moPubBannerView = moPubBannerView;
		this.homeLayout = homeLayout;

		// Registering through LocalBroadcastManager means only broadcasts sent within the app
		// reach this receiver.
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT");
		localFilter.addAction(FlowManager.FLOW_STATE_CHANGE_EVENT);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Ads are checked again on each inventory or flow change; once they are off,
				// destroy also unregisters this receiver, so later broadcasts are ignored.
				boolean adsEnabled = AdController.adsEnabled();
				GameContext.getInstance().log().d(TAG, String.format("Broadcast.onReceive(%s): %b", intent.getAction(), adsEnabled));
				if (!adsEnabled) {
					BannerManager.this.parent.setVisibility(View.GONE);
					BannerManager.this.destroy();
				}
			}
		};
		localBroadcastManager.registerReceiver(mReceiver, localFilter);

		// The ad log button appears only in test mode or debug builds.
		if (Config.isTestMode() || Config.DEBUG)
			AdLogManager.getInstance(AdLogManager.Type.BANNER).showButton(activity, homeLayout);

		// The logger must be set before configureMoPubBanner, which logs through it right away.
		logger = GameContext.getInstance().log();
		configureMoPubBanner();
	}

	public void request() {
		// The empty event gives the path "/ads/banner/mopub/20/load/".
		analytics("mopub", AdEvent.Stage.LOAD, "");
		Application.getAnalytics().log(Analytics.ADS_MP_Banner_Requested);
		moPubBannerView.loadAd();
	}

	public void destroy() {
		if (moPubBannerView != null)
			moPubBannerView.destroy();
		if (mReceiver != null && localBroadcastManager != null)
			localBroadcastManager.unregisterReceiver(mReceiver);
	}

	private void configureMoPubBanner() {
		analytics("mopub", AdEvent.Stage.INIT, "");

		Preferences preferences = new Preferences(true);
		logger.d(TAG, "Initializing banner with " + AdConfig.getCurrentConfiguration().getMopubBannerId());
		moPubBannerView.setTesting(Config.isTestMode());
		moPubBannerView.setAdUnitId(AdConfig.getCurrentConfiguration().getMopubBannerId());
		moPubBannerView.loadAd();
		// The location comes from stored preferences.
		moPubBannerView.setLocation(preferences.getLocation());
		moPubBannerView.setAutorefreshEnabled(true);

		moPubBannerView.setKeywords(new MoPubKeywords().toString());

		moPubBannerView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded(MoPubView mpv) {
				analytics("mopub", AdEvent.Stage.SHOW, "success");
				Application.getAnalytics().log(Analytics.ADS_MP_Imp_Banner_Shown);
				logger.d(TAG, "MoPub banner success");
			}
		});

		moPubBannerView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(MoPubView mpv) {
				analytics("mopub", AdEvent.Stage.SHOW, "failure/on_ad_failed");
				Application.getAnalytics().log(Analytics.ADS_MP_Imp_Banner_Failed);
				logger.d(TAG, "MoPub banner failure");
				// Outside the Amazon store a MoPub failure falls over to Mobclix; on Amazon
				// nothing further is requested.
				if (Config.STORE != Config.WBStore.AmazonMarketplace) {
					mobclixBanner.requestFailover();
					logger.d(TAG, "Failed over to Mobclix");
				}
			}
		});

		moPubBannerView.setCustomEventListener(new CustomEventListener() {
			@Override
			public void onCustomEventReceived(MoPubView view, String eventName) {
				// Every custom event is logged first, so a name matching none of the branches
				// below is recorded but requests no adapter.
				analytics("mopub", AdEvent.Stage.LOAD, "customevent");
				if ("greystripeCustomEvent".equals(eventName)) {
					analytics("greystripe", AdEvent.Stage.LOAD, "request");
					greystripeBanner.request();
				} else if ("applovinBannerCustomEvent".equals(eventName)) {
					analytics("applovin", AdEvent.Stage.LOAD, "request");
					appLovinBanner.request();
				} else if ("mobclixBannerCustomEvent".equals(eventName)) {
					analytics("mobclix", AdEvent.Stage.LOAD, "request");
					mobclixBanner.request();
				} else if ("wBannerCustomEvent".equals(eventName)) {
					analytics("where", AdEvent.Stage.LOAD, "request");
					whereBanner.request();
				}
			}
		});

		// The listeners read the adapter fields when they fire, so those fields must be set before
		// any callback runs.
		greystripeBanner = new BanGreystripe(activity, new AdEvent.Listener() {
			@Override
			public void onSuccess() {
				analytics("greystripe", AdEvent.Stage.SHOW, "success");
				Application.getAnalytics().log(Analytics.ADS_GS_Banner_Showing);
				showCustomBanner(greystripeBanner);
				// Tells MoPub that its custom event filled, so it does not move on to another ad.
				moPubBannerView.customEventDidLoadAd();
			}

			@Override
			public void onFailure() {
				analytics("greystripe", AdEvent.Stage.SHOW, "failure");
				greystripeBanner.hide();
				moPubBannerView.customEventDidFailToLoadAd();
				// Restores the MoPub view, which showCustomBanner sets to GONE.
				moPubBannerView.setVisibility(View.VISIBLE);
			}
		});
		greystripeBanner.attach(parent);
		bannerList.add(greystripeBanner);

		appLovinBanner = new BanAppLovin(activity, new AdEvent.Listener() {
			@Override
			public void onSuccess() {
				analytics("applovin", AdEvent.Stage.SHOW, "success");
				Application.getAnalytics().log(Analytics.ADS_AppLovin_Banner_Showing);
				showCustomBanner(appLovinBanner);
				moPubBannerView.customEventDidLoadAd();
			}

			@Override
			public void onFailure() {
				analytics("applovin", AdEvent.Stage.SHOW, "failure");
				appLovinBanner.hide();
				moPubBannerView.customEventDidFailToLoadAd();
				moPubBannerView.setVisibility(View.VISIBLE);
			}
		});
		appLovinBanner.attach(parent);
		bannerList.add(appLovinBanner);

		// Mobclix gets two listeners: the first reports the outcome to MoPub like the other
		// adapters, while the second never notifies MoPub and on failure logs a separate event and
		// calls showHouseBanner.
		mobclixBanner = new BanMobclix(activity, new AdEvent.Listener() {
			@Override
			public void onSuccess() {
				analytics("mobclix", AdEvent.Stage.SHOW, "success");
				Application.getAnalytics().log(Analytics.ADS_MOBCLIX_Banner_Showing);
				showCustomBanner(mobclixBanner);
				moPubBannerView.customEventDidLoadAd();
			}

			@Override
			public void onFailure() {
				analytics("mobclix", AdEvent.Stage.SHOW, "failure");
				mobclixBanner.hide();
				moPubBannerView.customEventDidFailToLoadAd();
				moPubBannerView.setVisibility(View.VISIBLE);
			}
		}, new AdEvent.Listener() {
			@Override
			public void onSuccess() {
				analytics("mobclix", AdEvent.Stage.SHOW, "success");
				Application.getAnalytics().log(Analytics.ADS_MOBCLIX_Banner_Showing);
				showCustomBanner(mobclixBanner);
			}

			@Override
			public void onFailure() {
				analytics("mobclix", AdEvent.Stage.SHOW, "failure");
				mobclixBanner.hide();
				moPubBannerView.setVisibility(View.VISIBLE);
				Application.getAnalytics().log(Analytics.ADS_MOBCLIX_fail_showing_buddies);
				showHouseBanner();
			}
		});
		mobclixBanner.attach(parent);
		bannerList.add(mobclixBanner);

		whereBanner = new BanWhere(activity, new AdEvent.Listener() {
			@Override
			public void onSuccess() {
				analytics("where", AdEvent.Stage.SHOW, "success");
				Application.getAnalytics().log(Analytics.ADS_WHERE_Banner_Showing);
				showCustomBanner(whereBanner);
				moPubBannerView.customEventDidLoadAd();
			}

			@Override
			public void onFailure() {
				analytics("where", AdEvent.Stage.SHOW, "failure");
				whereBanner.hide();
				moPubBannerView.customEventDidFailToLoadAd();
				moPubBannerView.setVisibility(View.VISIBLE);
			}
		});
		whereBanner.attach(parent);
		bannerList.add(whereBanner);
	}

	private void showHouseBanner() {}

	/**
	 * For example, showCustomBanner(appLovinBanner) shows AppLovin, hides Greystripe, Mobclix and
	 * Where, and then hides the MoPub view.
	 */
	private void showCustomBanner(BaseBannerAdapter bannerToShow) {
		for (BaseBannerAdapter banner : bannerList)
			if (banner.equals(bannerToShow))
				banner.show();
			else
				banner.hide();

		moPubBannerView.setVisibility(View.GONE);
	}

	public static void analytics(String provider, AdEvent.Stage stage, String event) {
		// The provider is prefixed with "banner/" and TAG is the context, so ("where", SHOW,
		// "failure") gives "/ads/banner/where/40/show/failure".
		AdEvent adEvent = new AdEvent("banner/" + provider, stage, event, TAG);
		analytics(adEvent);
	}

	/**
	 * Each event goes to both places: the banner ad log list and the analytics controller.
	 */
	public static void analytics(AdEvent adEvent) {
		AdLogManager.getInstance(AdLogManager.Type.BANNER).add(adEvent);
		RenviFenAnalyticsController.getInstance().log(adEvent);
	}
}
