// Stand-in for the Greystripe SDK (the real SDK is not available): only the members this program uses.
package com.greystripe.sdk;

public interface GSAdListener {
    void onFetchedAd(GSAd ad);

    void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode);

    void onAdClickthrough(GSAd ad);

    void onAdDismissal(GSAd ad);
}
