// Stand-in for the Adjust SDK's AdjustConfig (the Adjust service can't be reached here): it keeps what
// it is given, for the stand-in's log.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        return "app token " + appToken + ", " + environment + ", log level " + logLevel;
    }
}
