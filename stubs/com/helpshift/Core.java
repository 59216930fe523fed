// Stand-in for the Helpshift SDK's Core: there is no Helpshift service here, so setup, the user's
// name and email and the push token are accepted and dropped.
package com.helpshift;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class Core {
    public static void init(All provider) {
    }

    public static void install(Application application, String apiKey, String domainName, String appId,
                               Map<String, Object> config) {
    }

    public static void setNameAndEmail(String name, String email) {
    }

    public static void registerDeviceToken(Context context, String deviceToken) {
    }
}
