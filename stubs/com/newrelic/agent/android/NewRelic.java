// Stand-in for the New Relic agent: there is no New Relic collector here, so the agent is started
// with nothing to report to and attributes are dropped.
package com.newrelic.agent.android;

import android.content.Context;

public class NewRelic {
    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String applicationToken) {
        return new NewRelic();
    }

    public void start(Context context) {
    }

    public static void setAttribute(String name, String value) {
    }
}
