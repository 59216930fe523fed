package com.cydero.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows whether the app's activities are on screen. CyderoUnityApplication registers the one
 * instance for the activity lifecycle; an activity counts as in the foreground from its start to
 * its stop.
 */
public class UnityActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final UnityActivityManager instance = new UnityActivityManager();

    private int startedActivities;

    private UnityActivityManager() {
    }

    public static UnityActivityManager getInstance() {
        return instance;
    }

    public synchronized boolean isInForeground() {
        return startedActivities > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
