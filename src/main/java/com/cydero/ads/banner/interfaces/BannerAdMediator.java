package com.cydero.ads.banner.interfaces;

/**
 * A banner source that picks among several networks itself.
 */
public interface BannerAdMediator extends BannerAdProvider {
}
