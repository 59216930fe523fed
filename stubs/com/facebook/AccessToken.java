// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
// Holds the 4.x current token and the 3.x createFromExistingAccessToken; the current token is
// kept in SharedPreferences so it survives a restart.
package com.facebook;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_EXPIRES = "expires";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        // A null collection stays null here, whereas the Facebook SDK stores an empty set.
        this.permissions = permissions == null ? null
                : Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only the static field and the preferences change here. The Facebook SDK also broadcasts the
     * change, so AccessTokenTracker instances hear of it, which never happens in this stub.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        SharedPreferences prefs = FacebookSdk.preferences();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (accessToken == null) {
            editor.remove(KEY_TOKEN).remove(KEY_USER_ID).remove(KEY_PERMISSIONS).remove(KEY_EXPIRES);
        } else {
            editor.putString(KEY_TOKEN, accessToken.token)
                    .putString(KEY_USER_ID, accessToken.userId)
                    .putString(KEY_PERMISSIONS, accessToken.permissions == null ? null : TextUtils.join(",", accessToken.permissions))
                    .putLong(KEY_EXPIRES, accessToken.expires.getTime());
        }
        editor.commit();
    }

    static synchronized void loadCurrentAccessToken() {
        SharedPreferences prefs = FacebookSdk.preferences();
        if (prefs == null || !prefs.contains(KEY_TOKEN)) {
            currentAccessToken = null;
            return;
        }
        String storedPermissions = prefs.getString(KEY_PERMISSIONS, null);
        Set<String> permissions = new HashSet<String>();
        if (!TextUtils.isEmpty(storedPermissions)) {
            Collections.addAll(permissions, storedPermissions.split(","));
        }
        currentAccessToken = new AccessToken(prefs.getString(KEY_TOKEN, null), prefs.getString(KEY_USER_ID, null),
                permissions, new Date(prefs.getLong(KEY_EXPIRES, 0L)));
    }

    /** 3.x: wraps a token string kept by the app; it belongs to the local account. */
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
                                                            Object accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, FacebookSdk.localUserId(), permissions,
                expirationTime != null ? expirationTime : FacebookSdk.defaultExpiry());
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return expires == null || new Date().after(expires);
    }
}
