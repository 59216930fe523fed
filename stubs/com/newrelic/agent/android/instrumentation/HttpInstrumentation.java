// Stand-in for the New Relic agent's HttpInstrumentation: hands back the connection it was given.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
