// Stand-in for the Mobclix SDK (the real SDK is not available): only the members this program uses.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad view of one size. The stand-in has no ad server: each request fails on the main thread
 * with the "unavailable" code, so the view stays empty. A view requests an ad by itself when it
 * is first attached to a window, unless one was requested already; cancelAd drops a pending
 * request.
 */
public abstract class MobclixAdView extends FrameLayout {
    /** Error code: no ad available. */
    public static final int UNAVAILABLE = -503;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
    private boolean requested;
    private Runnable pendingRequest;

    protected MobclixAdView(Activity activity) {
        super(activity);
    }

    public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public void getAd() {
        requested = true;
        cancelAd();
        pendingRequest = new Runnable() {
            @Override
            public void run() {
                pendingRequest = null;
                for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners)) {
                    listener.onFailedLoad(MobclixAdView.this, UNAVAILABLE);
                }
            }
        };
        mainHandler.post(pendingRequest);
    }

    public void cancelAd() {
        if (pendingRequest != null) {
            mainHandler.removeCallbacks(pendingRequest);
            pendingRequest = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!requested) {
            getAd();
        }
    }
}
