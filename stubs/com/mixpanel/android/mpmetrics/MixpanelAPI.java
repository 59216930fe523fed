// Stand-in for the Mixpanel SDK: there is no Mixpanel service here, so calls are accepted and
// dropped.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();
    private final People people = new People() {
        @Override
        public void identify(String distinctId) {
        }
    };

    private MixpanelAPI() {
    }

    /**
     * One instance per project token.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = instances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            instances.put(token, instance);
        }
        return instance;
    }

    public void identify(String distinctId) {
    }

    public People getPeople() {
        return people;
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void registerSuperProperties(JSONObject superProperties) {
    }

    public void flush() {
    }

    public interface People {
        void identify(String distinctId);
    }
}
