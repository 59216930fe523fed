// Stand-in for the Greystripe SDK (the real SDK is not available): only the members this program uses.
package com.greystripe.android.sdk;

/**
 * Listener type of the older Greystripe banner API. The program declares one but calls none of
 * its methods and never registers it, so the stand-in declares none.
 */
public interface BannerListener {
}
