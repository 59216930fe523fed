/*
 * Banner placement service that also receives activity lifecycle events, so an implementation can
 * clean up banners when their activity goes away. It also takes refresh and retry timing and a
 * visibility threshold.
 */
package com.cydero.ads.banner.interfaces;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;

public interface BannerAdManager extends Application.ActivityLifecycleCallbacks {
    void placeBannerAd(Activity activity, FrameLayout frameLayout, BannerListener bannerListener);

    void setRefreshIntervalMilliseconds(long refreshIntervalMilliseconds);

    void setRetryIntervalMilliseconds(long retryIntervalMilliseconds);

    void setRefreshMinimumVisibilityRatio(double refreshMinimumVisibilityRatio);
}
