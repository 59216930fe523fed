// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * An interstitial network that the MoPub ad server can name in its waterfall. The stand-in has no
 * ad server, so it never picks one; subclasses are still complete custom events.
 */
public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
