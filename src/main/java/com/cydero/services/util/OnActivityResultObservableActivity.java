/*
 * Subclasses gain a registry of result listeners keyed by request code, so code such as a
 * purchasing backend can receive results without overriding onActivityResult, and start and stop
 * are reported to the monitoring agent's ApplicationStateMonitor.
 */
package com.cydero.services.util;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Base Activity that forwards activity results to the listener
 * registered for the matching request code
 */
@Instrumented
abstract public class OnActivityResultObservableActivity extends Activity implements OnActivityResultObservable, TraceFieldInterface {
    /**
     * A later registration for the same request code replaces the earlier one; entries are never
     * removed.
     */
    private SparseArray<OnActivityResultListener> registeredListeners = new SparseArray<OnActivityResultListener>();

    @Override
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        registeredListeners.put(requestCode, listener);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no registered listener are dropped, and super.onActivityResult is not
        // called.
        OnActivityResultListener receiver = registeredListeners.get(requestCode);
        if (receiver != null) {
            receiver.onActivityResult(resultCode, data);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Called after super.onStart, so the agent records start and stop in step with the
        // lifecycle.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
       super.onStop();
       ApplicationStateMonitor.getInstance().activityStopped();
    }
}
