// Stand-in for the Leanplum SDK's LeanplumActivityHelper: follows the resumed activity and runs
// queued actions once an activity is active.
package com.leanplum;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.List;

public class LeanplumActivityHelper {
    private static Activity currentActivity;
    private static boolean paused = true;
    /** The application whose activities are followed (a test runs each program start with a new one). */
    private static Application enabledFor;
    private static final List<VariablesChangedCallback> pendingActions = new ArrayList<>();

    public static void enableLifecycleCallbacks(Application app) {
        if (enabledFor == app) {
            return;
        }
        enabledFor = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                paused = false;
                runPendingActions();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                paused = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == currentActivity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Runs the action now when an activity is resumed, else when the next one resumes.
     */
    public static void queueActionUponActive(VariablesChangedCallback action) {
        if (currentActivity != null && !paused && !currentActivity.isFinishing()) {
            action.variablesChanged();
        } else {
            synchronized (pendingActions) {
                pendingActions.add(action);
            }
        }
    }

    private static void runPendingActions() {
        List<VariablesChangedCallback> actions;
        synchronized (pendingActions) {
            actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
        }
        for (VariablesChangedCallback action : actions) {
            action.variablesChanged();
        }
    }
}
