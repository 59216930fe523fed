/*
 * Activity whose only added behavior is lifecycle reporting: each start and stop callback first
 * runs the framework's own step, then notifies the one shared ApplicationStateMonitor instance.
 */
package com.renvifen.core.testing;

import android.app.Activity;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Reports activity start and stop to the NewRelic agent's
 * application state monitor.
 */
@Instrumented
public class DummyActivity extends Activity implements TraceFieldInterface {
    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        // The stop is reported after super.onStop, in the same order used in onStart.
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
