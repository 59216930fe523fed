/*
 * Banner manager that places nothing: each placement request gets an immediate failure, and the
 * timing setters accept and ignore their values. It inherits empty lifecycle callbacks, so it can
 * be registered for activity events like any BannerAdManager.
 */
package com.cydero.ads.banner.impls;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Used when banners are off in the config: every placement fails at once.
 */
public class BannerAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements BannerAdManager {
    @Override
    public void placeBannerAd(Activity activity, FrameLayout frameLayout, BannerListener bannerListener) {
        // Reports SYSTEM_UNINITIALIZED, the same reason callers see before Ads.init.
        bannerListener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }

    @Override
    public void setRefreshIntervalMilliseconds(long refreshIntervalMilliseconds) {
    }

    @Override
    public void setRetryIntervalMilliseconds(long retryIntervalMilliseconds) {
    }

    @Override
    public void setRefreshMinimumVisibilityRatio(double refreshMinimumVisibilityRatio) {
    }
}
