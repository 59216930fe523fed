/*
 * Adapts the Unity Ads SDK to the interstitial provider interface. The first instance constructed
 * initializes the SDK with its game id and a shared EmptyIUnityAdsListener held in a static field.
 * Later instances only store their config. A load request answers at once when a video can already
 * be shown; otherwise it waits on the shared listener until the SDK reports a fetch result.
 * Showing selects the interstitial zone and routes SDK show and hide events to the caller through
 * the shared listener, and each resumed activity is handed to the SDK.
 */
package com.cydero.ads.networks.applifier;

import android.app.Activity;
import android.util.Pair;

import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.properties.UnityAdsProperties;

import java.util.ArrayList;
import java.util.List;

public class ApplifierProvider extends EmptyActivityLifecycleCallbacks implements InterstitialAdProvider {

    /**
     * This flag is static, so init runs only once however many providers are built. It is set
     * before UnityAds.init is called, so later constructors skip init even if that call threw.
     */
    private static boolean initialized             = false;
    /**
     * Shared by every instance, so load and show listeners queued from different providers are
     * notified together by the same SDK callbacks.
     */
    private static EmptyIUnityAdsListener        unityListener = null;
    private ApplifierConfig config;

	public ApplifierProvider(Activity activity, ApplifierConfig config) {
		this.config = config;
        if (!initialized) {
			initialized = true;
            unityListener = new EmptyIUnityAdsListener();
            UnityAds.init(activity, config.gameId, unityListener);
			
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.NONE, EventType.AD_NETWORK_CONFIGURED, new Pair<String, Object>("Game Id", config.gameId));
		}
	}

	/**
	 * This never starts a fetch itself. If a video is available, the listener hears
	 * onInterstitialReady immediately; otherwise it is queued and fires on the next
	 * onFetchCompleted or onFetchFailed.
	 */
	@Override
    public void loadInterstitialAd(final Activity activity, final InterstitialProviderLoadListener listener) {
		AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
		if (isVideoAvailable()) {
			AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
            listener.onInterstitialReady();
        } else if (unityListener != null) {
            unityListener.registerLoadListener(listener);
        }
    }

	/**
	 * Load and show use the same availability check. When it fails, the caller gets
	 * NO_AD_AVAILABLE synchronously and nothing is registered.
	 */
	@Override
    public void showInterstitialAd(Activity activity, final InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);
		if (isVideoAvailable()) {
            // The listener is registered before show so that onShow and onHide reach it. It stays
            // in the shared list until onHide clears it.
            unityListener.registerShowListener(listener);
            UnityAds.setZone(config.interstitialId);
            UnityAdsProperties.getCurrentActivity();
			// An exception thrown by show is reported as UNCAUGHT_EXCEPTION, but the listener
			// registered above remains queued for the next onShow or onHide.
			try {
				UnityAds.show();
			} catch(Exception e) {
				AdFailureReason reason = AdFailureReason.UNCAUGHT_EXCEPTION;
				AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
						AdLog.reasonExtra(reason));
				listener.onInterstitialShowFailure(reason);
			}
        } else {
			AdFailureReason reason = AdFailureReason.NO_AD_AVAILABLE;
			AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED,
					AdLog.reasonExtra(reason));
            listener.onInterstitialShowFailure(reason);
        }
    }

    /**
     * Registration skips a listener already in the list, and no code here removes one.
     */
    final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<InterstitialInvalidationListener>();

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        if (!interstitialInvalidationListeners.contains(listener)) {
            interstitialInvalidationListeners.add(listener);
        }
    }

    /**
     * No ad state is held here, so this only notifies each registered listener with this provider.
     */
    @Override
    public void invalidateInterstitial() {
        for (InterstitialInvalidationListener l : interstitialInvalidationListeners) {
            l.onInterstitialInvalidated(this);
        }
    }

	/**
	 * The SDK is kept pointed at the foreground activity. This only takes effect if the object is
	 * registered for activity lifecycle callbacks.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		UnityAds.changeActivity(activity);
	}
	
	@Override
	public AdNetwork network() {
		return AdNetwork.Applifier;
	}

    /**
     * Both SDK checks must pass for a video to count as available.
     */
    private boolean isVideoAvailable() {
        return (UnityAds.canShow() && UnityAds.canShowAds());
    }

}
