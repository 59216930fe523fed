// Stand-in for the Rhythm (qualara) SDK classes missing from the tree: only the members this program uses.
package com.qualara.sdk.display;

import com.qualara.sdk.NoAdReason;

/**
 * Callbacks of a {@link RhythmDisplayAdView}.
 */
public interface AdEventListener {
    void onWillRequestAd(RhythmDisplayAdView adView);

    void onAdReceived(RhythmDisplayAdView adView);

    void onAdReady(RhythmDisplayAdView adView, AdStatus adStatus);

    void onNoAdReceived(RhythmDisplayAdView adView, NoAdReason reason);

    void onAdClick(RhythmDisplayAdView adView, String url);

    void adWillExpand(RhythmDisplayAdView adView);

    void adDidExpand(RhythmDisplayAdView adView);

    void adWillCollapse(RhythmDisplayAdView adView);

    void adDidCollapse(RhythmDisplayAdView adView);

    void willPresentLandingPageView(RhythmDisplayAdView adView);

    void didPresentLandingPageView(RhythmDisplayAdView adView);

    void willDismissLandingPageView(RhythmDisplayAdView adView);

    void didDismissLandingPageView(RhythmDisplayAdView adView);

    void didDismissInterstitial(RhythmDisplayAdView adView);

    void didPresentInterstitial(RhythmDisplayAdView adView);
}
