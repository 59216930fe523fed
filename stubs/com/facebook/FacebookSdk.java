// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
// Sign-in is local: the device holds one local account whose id is made once and kept in
// SharedPreferences; login hands that account a token, kept until log-out or expiry. Facebook's
// side that the game server also knows (the players' friends, their profile pictures) is asked of
// the game server stand-in, at the app's server address (graphUrl).
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class FacebookSdk {
    private static final String PREFS = "com.facebook.standin";
    private static final String KEY_USER_ID = "local_user_id";
    private static final long TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(60);
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationContext != app) {
            applicationContext = app;
            AccessToken.loadCurrentAccessToken();
        }
    }

    static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    static SharedPreferences preferences() {
        Context context = getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The id of the local account, made on first use and kept. */
    static synchronized String localUserId() {
        SharedPreferences prefs = preferences();
        String id = prefs == null ? null : prefs.getString(KEY_USER_ID, null);
        if (id == null) {
            id = newNumericId();
            if (prefs != null) {
                prefs.edit().putString(KEY_USER_ID, id).commit();
            }
        }
        return id;
    }

    /**
     * Stand-in's own: signs the local account in; a new token carrying the given permissions
     * becomes current. Used by the stand-in's login classes.
     */
    public static AccessToken logInLocally(Context context, Collection<String> permissions) {
        if (context != null) {
            sdkInitialize(context);
        }
        // While the account's token is still valid, logging in again hands the same token (with the
        // permissions now granted); after log-out or expiry a fresh one.
        AccessToken current = AccessToken.getCurrentAccessToken();
        String tokenString = current != null && !current.isExpired() && localUserId().equals(current.getUserId())
                ? current.getToken() : newTokenString();
        AccessToken token = new AccessToken(tokenString, localUserId(), permissions, defaultExpiry());
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    /** The stand-in Graph's URL for {@code path}: under the app's server address (WITH_BUDDIES_PROD_BASE). */
    public static String graphUrl(String path) {
        Context context = getApplicationContext();
        int base = context.getResources().getIdentifier("WITH_BUDDIES_PROD_BASE", "string", context.getPackageName());
        return context.getString(base) + "/graph/" + path;
    }

    static Date defaultExpiry() {
        return new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
    }

    /**
     * A token names the account it was handed to ("local{id}.{random}"), so Facebook's side that the game server
     * stand-in keeps tells whose a token is, as Facebook's own server does.
     */
    static String newTokenString() {
        return "local" + localUserId() + "." + UUID.randomUUID().toString().replace("-", "");
    }

    static String newNumericId() {
        return Long.toString(1000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000000L);
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
