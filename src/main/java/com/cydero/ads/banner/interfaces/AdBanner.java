package com.cydero.ads.banner.interfaces;

/**
 * Handle to a placed banner; destroy() releases its view.
 */
public interface AdBanner {
    void destroy();
}
