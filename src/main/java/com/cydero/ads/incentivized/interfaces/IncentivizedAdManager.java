/*
 * Declares the top-level contract for loading, showing and checking availability of incentivized
 * ads; implementations also act as activity lifecycle callbacks, so they can be registered with an
 * Application.
 */
package com.cydero.ads.incentivized.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;

public interface IncentivizedAdManager extends Application.ActivityLifecycleCallbacks {
    void loadIncentivizedAd(Activity activity, IncentivizedLoadListener loadListener);

    void showIncentivizedAd(Activity activity, IncentivizedShowListener showListener);

    boolean isIncentivizedAvailable();

}
