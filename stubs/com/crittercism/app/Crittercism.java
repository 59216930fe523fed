// Stand-in for the Crittercism SDK: there is no Crittercism service here, so calls are accepted
// and dropped.
package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

public class Crittercism {
    public static void init(Context context, String appId, JSONObject config) {
    }

    public static void setUsername(String username) {
    }

    public static void setMetadata(JSONObject metadata) {
    }

    public static void leaveBreadcrumb(String breadcrumb) {
    }

    public static void logHandledException(Throwable exception) {
    }
}
