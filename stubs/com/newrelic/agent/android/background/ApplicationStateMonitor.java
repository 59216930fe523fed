// Stand-in for the New Relic agent's ApplicationStateMonitor: counts the started activities, so
// the app is in the foreground while that count is above 0.
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {
    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();
    private int activityCount;

    public static ApplicationStateMonitor getInstance() {
        return instance;
    }

    public synchronized void activityStarted() {
        activityCount++;
    }

    public synchronized void activityStopped() {
        if (activityCount > 0) {
            activityCount--;
        }
    }
}
