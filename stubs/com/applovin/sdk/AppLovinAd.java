// Stand-in for the AppLovin SDK (the real SDK is not available): only the members this program uses.
package com.applovin.sdk;

/**
 * An ad served by AppLovin. The stand-in never fills a request, so no instance is ever handed out.
 */
public interface AppLovinAd {
}
