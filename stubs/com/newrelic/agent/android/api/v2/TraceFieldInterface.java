// Stand-in for the New Relic agent's TraceFieldInterface: a marker for traced activities.
package com.newrelic.agent.android.api.v2;

public interface TraceFieldInterface {
}
