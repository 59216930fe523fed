// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner slot. The stand-in has no ad server: loadAd ends in no fill, reported on the main
 * thread to the banner listener (onBannerFailed with NO_FILL) and to the failed listener, and the
 * view stays empty. A custom event that the app ran on the view's behalf reports back through
 * customEventDidLoadAd (the slot is filled) or customEventDidFailToLoadAd (nothing is left in the
 * waterfall, so the view fails the same way).
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded(MoPubView view);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView view);
    }

    public enum LocationAwareness {
        LOCATION_AWARENESS_NORMAL
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private String keywords;
    private Location location;
    private boolean testing;
    private boolean autorefreshEnabled = true;
    private boolean destroyed;
    private BannerAdListener bannerAdListener;
    private OnAdLoadedListener onAdLoadedListener;
    private OnAdFailedListener onAdFailedListener;
    private CustomEventListener customEventListener;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        this.autorefreshEnabled = enabled;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        this.onAdLoadedListener = listener;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        this.onAdFailedListener = listener;
    }

    public void setCustomEventListener(CustomEventListener listener) {
        this.customEventListener = listener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adFailed(MoPubErrorCode.NO_FILL);
            }
        });
    }

    public void customEventDidLoadAd() {
        if (destroyed) {
            return;
        }
        if (onAdLoadedListener != null) {
            onAdLoadedListener.OnAdLoaded(this);
        }
        if (bannerAdListener != null) {
            bannerAdListener.onBannerLoaded(this);
        }
    }

    public void customEventDidFailToLoadAd() {
        adFailed(MoPubErrorCode.NO_FILL);
    }

    private void adFailed(MoPubErrorCode errorCode) {
        if (destroyed) {
            return;
        }
        if (bannerAdListener != null) {
            bannerAdListener.onBannerFailed(this, errorCode);
        }
        if (onAdFailedListener != null) {
            onAdFailedListener.OnAdFailed(this);
        }
    }

    public void destroy() {
        destroyed = true;
        bannerAdListener = null;
        onAdLoadedListener = null;
        onAdFailedListener = null;
        customEventListener = null;
        removeAllViews();
    }
}
