// Stand-in for Google Play services Instance ID (not served here): only the members this app
// calls. Registration is local: a token is made on the device for each (sender, scope) and kept
// until deleteToken drops it. No server knows it, so nothing arrives by it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid.standin";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = "local:" + UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        synchronized (InstanceID.class) {
            preferences.edit().remove(authorizedEntity + "|" + scope).commit();
        }
    }
}
