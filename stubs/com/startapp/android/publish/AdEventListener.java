// Stand-in for the StartApp SDK (the real SDK is not available): only the members this program uses.
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
