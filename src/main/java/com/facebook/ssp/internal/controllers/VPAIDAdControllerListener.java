/*
 * Base listener for a VPAID ad controller: subclasses must implement load, view presentation,
 * error and stop, while every other event has an empty default and is overridden only when needed.
 * onAdViewPresented hands over the View to show, and onAdClickThruWithURL passes the click URL
 * with an inForeground flag.
 */
package com.facebook.ssp.internal.controllers;

import android.view.View;

import com.facebook.ssp.internal.b;

public abstract class VPAIDAdControllerListener {
	public abstract void onAdLoaded();
	public abstract void onAdViewPresented(View adView);
	public abstract void onAdError(b entry);
	public abstract void onAdStopped();

	public void onAdImpression() {}
	
	public void onAdStarted() {}
	
	public void onAdClickThruWithURL(String clickURL, boolean inForeground) {}

	public void onAdVideoStart() {}
	
	public void onAdVideoFirstQuartile() {}
	
	public void onAdVideoMidpoint() {}
	
	public void onAdVideoThirdQuartile() {}
	
	public void onAdVideoComplete() {}
	
	public void onAdDurationChange() {}
	
	public void onAdSkippableStateChange() {}
	
	public void onAdPlaying() {}
	
	public void onAdPaused() {}
	
	public void onAdSkipped() {}
	
	/**
	 * The default implementation does nothing, but can be overridden by child objects.
	 */
	public void onAdLog(b adLogEntry) {};
}
