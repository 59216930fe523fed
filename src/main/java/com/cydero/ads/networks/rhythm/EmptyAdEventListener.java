/*
 * Implements every AdEventListener callback as a no-op, so callers can subclass it anonymously and
 * override only the events they handle. RhythmProvider does this for readiness, no-fill, clicks
 * and interstitial dismissal, and any callback it does not override is silently dropped.
 */
package com.cydero.ads.networks.rhythm;

import com.qualara.sdk.NoAdReason;
import com.qualara.sdk.display.AdEventListener;
import com.qualara.sdk.display.AdStatus;
import com.qualara.sdk.display.RhythmDisplayAdView;

/**
 * Not abstract, so an instance with no overrides is a listener that ignores all events.
 */
public class EmptyAdEventListener implements AdEventListener {
    @Override
    public void onWillRequestAd(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void onAdReceived(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    /**
     * Overridden by both the interstitial load path and the banner path in RhythmProvider to
     * signal a successful load.
     */
    @Override
    public void onAdReady(RhythmDisplayAdView rhythmDisplayAdView, AdStatus adStatus) {

    }

    @Override
    public void onNoAdReceived(RhythmDisplayAdView rhythmDisplayAdView, NoAdReason noAdReason) {

    }

    @Override
    public void onAdClick(RhythmDisplayAdView rhythmDisplayAdView, String s) {

    }

    @Override
    public void adWillExpand(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void adDidExpand(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void adWillCollapse(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void adDidCollapse(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void willPresentLandingPageView(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void didPresentLandingPageView(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void willDismissLandingPageView(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void didDismissLandingPageView(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    /**
     * Overridden by the interstitial show path, where it reports dismissal to the pending show
     * listener.
     */
    @Override
    public void didDismissInterstitial(RhythmDisplayAdView rhythmDisplayAdView) {

    }

    @Override
    public void didPresentInterstitial(RhythmDisplayAdView rhythmDisplayAdView) {

    }
}
