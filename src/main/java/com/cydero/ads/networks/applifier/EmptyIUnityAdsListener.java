/*
 * Fans Unity Ads SDK callbacks out to queued interstitial listeners. Load listeners wait for the
 * next fetch result and are all notified, then cleared, whether the fetch succeeded or failed.
 * Show listeners receive onShow and stay queued until onHide notifies and clears them, so one
 * registration yields a shown event and then a dismissed event. Video start and completion
 * callbacks are ignored.
 */
package com.cydero.ads.networks.applifier;

import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.unity3d.ads.android.IUnityAdsListener;

import java.util.ArrayList;
import java.util.List;

public class EmptyIUnityAdsListener implements IUnityAdsListener {

	/**
	 * There is no duplicate check, so a listener registered twice is notified twice per callback.
	 */
	final private List<InterstitialProviderLoadListener> loadListeners;
	final private List<InterstitialProviderShowListener> showListeners;

	public EmptyIUnityAdsListener() {
		loadListeners = new ArrayList<InterstitialProviderLoadListener>();
		showListeners = new ArrayList<InterstitialProviderShowListener>();
	}

	public void registerLoadListener(final InterstitialProviderLoadListener listener) {
		loadListeners.add(listener);
	}

	public void registerShowListener(final InterstitialProviderShowListener listener) {
		showListeners.add(listener);
	}

	@Override
	public void onFetchCompleted() {
		AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
		for (InterstitialProviderLoadListener l : loadListeners) {
			l.onInterstitialReady();
		}
		// Clearing after notifying makes each load listener one-shot, so a later fetch will not
		// call it again.
		loadListeners.clear();
	}

	/**
	 * The SDK callback gives no detail about the failure, so every fetch failure is reported as
	 * UNSPECIFIED.
	 */
	@Override
	public void onFetchFailed() {
		AdFailureReason reason = AdFailureReason.UNSPECIFIED;
		AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED,
				AdLog.reasonExtra(reason));
		for (InterstitialProviderLoadListener l : loadListeners) {
			l.onInterstitialLoadFailure(reason);
		}
		loadListeners.clear();
	}

	@Override
	public void onHide() {
		AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
		for (InterstitialProviderShowListener l : showListeners) {
			l.onInterstitialDismissed();
		}
		// Show listeners are cleared only here, which ends their lifetime at dismissal.
		showListeners.clear();
	}

	@Override
	public void onShow() {
		AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
		// The list is not cleared here because the same listeners must still receive onHide.
		for (InterstitialProviderShowListener l : showListeners) {
			l.onInterstitialShown();
		}
	}

	@Override
    public void onVideoStarted() {}
	
	@Override
    public void onVideoCompleted(String videoId, boolean skipped) {}

}
