/*
 * App-facing contract for contextual ads: load an ad for a named context, then show it.
 * Implementations also receive activity lifecycle events.
 */
package com.cydero.ads.contextualAd.interfaces;

import android.app.Activity;
import android.app.Application;

import com.cydero.ads.ContextualAdLoadListener;
import com.cydero.ads.ContextualAdShowListener;

public interface ContextualAdManager extends Application.ActivityLifecycleCallbacks {
    void loadContextualAd(Activity activity, String context, ContextualAdLoadListener listener);

    void showContextualAd(Activity activity, String context, ContextualAdShowListener listener);
}
