package com.cydero.ads.interstitial.interfaces;

/**
 * An interstitial source that picks among several networks itself.
 */
public interface InterstitialAdMediator extends InterstitialAdProvider {
}
