// Stand-in for the WTAds SDK classes missing from the tree: only the members this program uses.
package com.oblario.wtads;

/**
 * Told of every step of an {@link AdView}'s life.
 */
public interface AdViewDelegate {
    void adRequestWillBegin(AdView adView);

    void adRequestDidSucceed(AdView adView);

    void adRequestDidFail(AdView adView, Throwable error);

    void adNotAvailable(AdView adView);

    void adWillDisplay(AdView adView);

    void adDidDisplay(AdView adView);

    void adWillHide(AdView adView);

    void adDidHide(AdView adView);

    void adWillExpand(AdView adView);

    void adDidExpand(AdView adView);

    void adWillCollapse(AdView adView);

    void adDidCollapse(AdView adView);

    void browserWillDisplay(AdView adView);

    void browserDidHide(AdView adView);
}
