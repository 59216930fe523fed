// Stand-in for the Crashlytics SDK: there is no crash reporting service here, so values are
// accepted and dropped.
package com.crashlytics.android;

public class Crashlytics {
    public static void setString(String key, String value) {
    }
}
