// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A banner network that the MoPub ad server can name in its waterfall. The stand-in has no ad
 * server, so it never picks one; subclasses are still complete custom events.
 */
public abstract class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
