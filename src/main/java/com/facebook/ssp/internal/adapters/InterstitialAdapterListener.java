/*
 * Callbacks an interstitial adapter uses to report loading, errors, playback, impressions, clicks
 * and log entries to its owner. Only the lifecycle, error, impression, click and log callbacks
 * pass the adapter; the video progress and state callbacks take no arguments, so a listener shared
 * by several adapters cannot tell which one raised them.
 */
package com.facebook.ssp.internal.adapters;

import com.facebook.ssp.internal.AdLogType;
import com.facebook.ssp.internal.b;

public interface InterstitialAdapterListener {
	public void onAdLoaded(InterstitialAdapter adapter);
	public void onAdError(InterstitialAdapter adapter, AdLogType adlogType);
	public void onAdStarted(InterstitialAdapter adapter);
	public void onAdStopped(InterstitialAdapter adapter);
	public void onAdImpression(InterstitialAdapter adapter);
	public void onAdClickThrough(InterstitialAdapter adapter, String url, final boolean duringForwardTransition);
	public void onAdVideoFirstQuartile();
	public void onAdVideoMidpoint();
	public void onAdVideoThirdQuartile();
	public void onAdVideoComplete();
	public void onAdDurationChange();
	public void onAdSkipped();
	public void onAdSkippableStateChange();
	public void onAdPlaying();
	public void onAdPaused();
	public void onAdUserAcceptInvitation();
	public void onAdLinearChange();
	public void onAdExpandedChange();
	public void onAdLog(InterstitialAdapter adapter, b entry);
}
