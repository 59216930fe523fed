/*
 * Gates offer wall load and show requests behind a UI-thread check and two flags, so at most one
 * load and one show are in flight. It delegates them to a StandardMediator and forwards every
 * activity lifecycle callback to it. init must run before any other method, because the mediator
 * stays null until then. isAdLoaded is set when a load starts and cleared by a load failure, a
 * shown wall or a show failure. isAdShowing is set when a show starts and cleared by finish or
 * failure.
 */
package com.cydero.ads.offerwall.impls;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.offerwall.interfaces.OfferWallMediator;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
import com.cydero.ads.offerwall.mediator.StandardMediator;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;

public class OfferWallManagerImpl implements OfferWallManager {
    private static final String TAG = OfferWallManagerImpl.class.getSimpleName();
    protected OfferWallMediator mediator;
    /**
     * isAdLoaded is true from the moment a load is requested, not only once the wall is ready.
     * While it is true, further loadOfferWall calls are dropped silently and their listener is
     * never called.
     */
    private boolean isAdLoaded;
    private boolean isAdShowing;

    public OfferWallManager init(Application application, AdManagerConfig adManagerConfig) {
        mediator = new StandardMediator();
        return this;
    }

    @Override
    public void loadOfferWall(Activity activity, final OfferWallLoadListener listener) {
        // A call from another thread is logged, with an exception attached for its stack trace,
        // and returns without calling the listener. This also keeps the unsynchronised flags on
        // one thread.
        if (!Utils.isOnUiThread()) {
            Log.e(TAG, "Load/show ad methods must be called on the UI thread", new CalledFromWrongThreadException());
            return;
        }
        if (!isAdLoaded) {
            isAdLoaded = true;
            mediator.loadOfferWall(activity, new OfferWallProviderLoadListener() {
                @Override
                public void onOfferWallReady() {
                    // A null listener is accepted; results are then just not reported.
                    if (listener != null) listener.onOfferWallReady();
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    if (listener != null) listener.onFailure(reason);
                    // The flag is reset after the listener runs. A load started from inside
                    // listener.onFailure therefore still sees isAdLoaded true and is dropped.
                    isAdLoaded = false;
                }
            });
        }
    }

    @Override
    public void showOfferWall(Activity activity, final OfferWallShowListener listener) {
        if (!Utils.isOnUiThread()) {
            Log.e(TAG, "Load/show ad methods must be called on the UI thread", new CalledFromWrongThreadException());
            return;
        }
        // While a show is running, another showOfferWall call is ignored and its listener never
        // hears back.
        if (!isAdShowing) {
            isAdShowing = true;
            mediator.showOfferWall(activity, new OfferWallProviderShowListener() {
                @Override
                public void onOfferWallShown() {
                    if (listener != null) listener.onOfferWallShown();
                    // Showing the wall uses up the loaded wall, so a new load can start while it
                    // is still on screen.
                    isAdLoaded = false;
                }

                @Override
                public void onOfferWallFinished() {
                    if (listener != null) listener.onOfferWallFinished();
                    // Only the showing flag is reset here; isAdLoaded was already cleared in
                    // onOfferWallShown.
                    isAdShowing = false;
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    if (listener != null) listener.onFailure(reason);
                    isAdShowing = false;
                    // A failed show resets both flags, so the caller can load and show again from
                    // scratch.
                    isAdLoaded = false;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each lifecycle method passes its arguments to the mediator unchanged.
        mediator.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mediator.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mediator.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mediator.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mediator.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mediator.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mediator.onActivityDestroyed(activity);
    }
}
