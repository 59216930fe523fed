package com.cydero.ads.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle callbacks that pass every event on to lifecycleTarget(), so an ad manager follows the
 * activity lifecycle through its mediator. The target is asked for at each event; one that is still
 * null (before init) throws NullPointerException.
 */
public abstract class ForwardingActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    protected abstract Application.ActivityLifecycleCallbacks lifecycleTarget();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lifecycleTarget().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifecycleTarget().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lifecycleTarget().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleTarget().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lifecycleTarget().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        lifecycleTarget().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        lifecycleTarget().onActivityDestroyed(activity);
    }
}
