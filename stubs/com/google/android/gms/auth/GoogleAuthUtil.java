// Stand-in for Google Play services auth (not served here): only the members this app calls.
// Sign-in is local: getToken hands the named account a token made on the device and kept until
// clearToken drops it, so the next getToken makes a new one.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final String PREFS = "com.google.android.gms.auth.standin";

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("Account name must not be empty");
        }
        if (TextUtils.isEmpty(scope)) {
            throw new IllegalArgumentException("Scope must not be empty");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = accountName + "\n" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = "local." + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (TextUtils.equals(token, prefs.getString(key, null))) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
