// Stand-in for the Greystripe SDK (the real SDK is not available): only the members this program uses.
package com.greystripe.sdk;

/**
 * A Greystripe ad (banner or full screen) as named in listener callbacks.
 */
public interface GSAd {
}
