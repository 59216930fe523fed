/*
 * Keeps one Placement per placeBannerAd call; each asks a provider for a banner, swaps it into the
 * caller's FrameLayout and posts its own reload on that layout. A load goes to the MoPub mediator
 * first; on failure the same placement loads from the Google Play backfill, and a backfill failure
 * is reported and rescheduled. The timing fields are read whenever a delay or ratio is needed, so
 * setter changes apply from the next schedule. init must run before placeBannerAd, since the
 * mediator is created there.
 */
package com.cydero.ads.banner.impls;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.banner.prebid.AppnexusPrebid;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * Places banners from the MoPub mediator and falls back to the Google Play backfill when MoPub
 * has none. A loaded banner is replaced after the refresh interval while enough of it is on
 * screen; after a failure of both, the placement tries again after the retry interval.
 */
public class BannerAdManagerImpl extends EmptyActivityLifecycleCallbacks implements BannerAdManager {

    /**
     * Wait after a successful load, and between visibility checks while the slot is not shown
     * enough; 30 seconds by default.
     */
    private long refreshIntervalMilliseconds = 30000;
    /**
     * Wait before trying again after the backfill also failed.
     */
    private long retryIntervalMilliseconds = 30000;
    /**
     * Fraction of the layout's area that must be on screen for a reload; 0.5 means at least half.
     */
    private double refreshMinimumVisibilityRatio = 0.5;

    private BannerAdProvider mediator;
    private final List<Placement> placements = new ArrayList<>();

    public BannerAdManager init(Application application, AdManagerConfig adManagerConfig, AppnexusPrebid appnexusPrebid) {
        mediator = new MopubMediator(adManagerConfig.getNetworkConfig().getMopubConfig(), appnexusPrebid);
        return this;
    }

    @Override
    public void placeBannerAd(Activity activity, FrameLayout frameLayout, BannerListener bannerListener) {
        // The first load of a placement always goes to the mediator.
        Placement placement = new Placement(activity, frameLayout, bannerListener);
        placements.add(placement);
        placement.load(mediator, false);
    }

    @Override
    public void setRefreshIntervalMilliseconds(long refreshIntervalMilliseconds) {
        this.refreshIntervalMilliseconds = refreshIntervalMilliseconds;
    }

    @Override
    public void setRetryIntervalMilliseconds(long retryIntervalMilliseconds) {
        this.retryIntervalMilliseconds = retryIntervalMilliseconds;
    }

    @Override
    public void setRefreshMinimumVisibilityRatio(double refreshMinimumVisibilityRatio) {
        this.refreshMinimumVisibilityRatio = refreshMinimumVisibilityRatio;
    }

    /**
     * Banners of a destroyed activity are destroyed with it.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Iterates a copy because destroy() removes the placement from the list during the loop.
        for (Placement placement : new ArrayList<>(placements)) {
            if (placement.activity == activity) {
                placement.destroy();
            }
        }
    }

    /**
     * One banner slot. The caller gets it as the AdBanner of onBannerPlaced; destroying it ends
     * refreshing and releases the current banner.
     */
    private class Placement implements AdBanner {
        final Activity activity;
        final FrameLayout layout;
        final BannerListener listener;
        AdBanner current;
        /**
         * Makes onBannerPlaced fire once per placement, not on every refresh.
         */
        boolean placed;
        /**
         * Checked by every callback and by the reload task, since a provider may answer after
         * destroy.
         */
        boolean destroyed;
        /**
         * Set on each mediator failure and cleared by the next mediator success, which posts the
         * backup-disabled event once.
         */
        boolean usingBackfill;

        final Runnable reload = new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Reloads only while enough of the slot shows; otherwise it keeps the current
                // banner and checks again after a refresh interval.
                if (isVisibleEnough()) {
                    load(mediator, false);
                } else {
                    layout.postDelayed(this, refreshIntervalMilliseconds);
                }
            }
        };

        Placement(Activity activity, FrameLayout layout, BannerListener listener) {
            this.activity = activity;
            this.layout = layout;
            this.listener = listener;
        }

        void load(final BannerAdProvider provider, final boolean isBackfill) {
            provider.createBannerAd(activity, new BannerProviderListener() {
                @Override
                public void onBannerCreated(View bannerView, AdBanner adBanner) {
                    // A banner that arrives after destroy is released at once and never added.
                    if (destroyed) {
                        adBanner.destroy();
                        return;
                    }
                    // The old banner is destroyed and the layout emptied first, so the slot holds
                    // one banner.
                    releaseCurrent();
                    current = adBanner;
                    // Detached first because addView rejects a view that already has a parent.
                    Utils.tryRemoveViewFromParent(bannerView);
                    layout.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    if (!placed) {
                        placed = true;
                        listener.onBannerPlaced(Placement.this);
                    }
                }

                @Override
                public void onBannerAdLoaded() {
                    if (destroyed) {
                        return;
                    }
                    // Only a mediator success ends the backup state; a backfill success leaves it
                    // set.
                    if (!isBackfill && usingBackfill) {
                        usingBackfill = false;
                        AdEventManager.postEvent(EventType.AD_MEDIATOR_BACKUP_DISABLED, AdFailureReason.NONE, provider.network(), AdType.BANNER, false);
                    }
                    listener.onBannerLoaded();
                    schedule(refreshIntervalMilliseconds);
                }

                @Override
                public void onBannerLoadFailed(AdBanner adBanner, AdFailureReason reason) {
                    if (destroyed) {
                        return;
                    }
                    // A mediator failure falls back to the backfill without telling the listener;
                    // only a backfill failure reaches onFailure. With the defaults, that failure
                    // waits 30000 ms, then the reload tries the mediator again.
                    if (!isBackfill) {
                        usingBackfill = true;
                        AdEventManager.postEvent(EventType.AD_MEDIATOR_BACKUP_ENABLED, reason, provider.network(), AdType.BANNER, false);
                        load(Providers.getInstance().getGooglePlayBackfill(), true);
                    } else {
                        listener.onFailure(reason);
                        schedule(retryIntervalMilliseconds);
                    }
                }

                @Override
                public void onBannerClicked() {
                }
            });
        }

        void schedule(long delayMillis) {
            // Removing first keeps at most one pending reload per placement.
            layout.removeCallbacks(reload);
            layout.postDelayed(reload, delayMillis);
        }

        boolean isVisibleEnough() {
            // Example: a 320x50 layout with 320x30 visible gives 9600/16000 = 0.6, which passes
            // the default 0.5; a zero-sized, hidden or fully clipped layout never passes.
            int area = layout.getWidth() * layout.getHeight();
            Rect visible = new Rect();
            if (area == 0 || !layout.isShown() || !layout.getGlobalVisibleRect(visible)) {
                return false;
            }
            return (double) (visible.width() * visible.height()) / area >= refreshMinimumVisibilityRatio;
        }

        void releaseCurrent() {
            if (current != null) {
                current.destroy();
                current = null;
            }
            layout.removeAllViews();
        }

        @Override
        public void destroy() {
            // Set first so callbacks still in flight see it and drop their banners.
            destroyed = true;
            layout.removeCallbacks(reload);
            releaseCurrent();
            placements.remove(this);
        }
    }
}
