// Stand-in for the Flurry SDK: there is no Flurry service here, so calls are accepted and dropped.
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;

import java.util.Map;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void setLocationCriteria(Criteria criteria) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
