// Stand-in for the Facebook Android SDK 3.x (not served here): only the members this app calls.
// Opening a session with login signs the local account in (see FacebookSdk); it shares the
// current token with the 4.x API.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private AccessToken accessToken;

    public Session(Context context) {
        if (context != null) {
            FacebookSdk.sdkInitialize(context);
        }
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens with the token kept from an earlier login, or returns null when there is none. */
    public static Session openActiveSessionFromCache(Context context) {
        FacebookSdk.sdkInitialize(context);
        AccessToken cached = AccessToken.getCurrentAccessToken();
        if (cached == null || cached.isExpired()) {
            return null;
        }
        Session session = new Session(context);
        session.open(cached, null);
        setActiveSession(session);
        return session;
    }

    /**
     * Opens with the kept token, or, when allowLoginUI is set, signs the local account in. The
     * callback hears the outcome on the main thread. Returns null when nothing could be opened.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        FacebookSdk.sdkInitialize(activity);
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            if (!allowLoginUI) {
                return null;
            }
            List<String> permissions = token == null || token.getPermissions() == null
                    ? Collections.<String>emptyList() : new ArrayList<String>(token.getPermissions());
            token = FacebookSdk.logInLocally(activity, permissions);
        }
        final Session session = new Session(activity);
        session.accessToken = token;
        session.state = SessionState.OPENED;
        setActiveSession(session);
        if (callback != null) {
            FacebookSdk.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.call(session, session.state, null);
                }
            });
        }
        return session;
    }

    public final void open(AccessToken accessToken, StatusCallback callback) {
        if (isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
        }
        this.accessToken = accessToken;
        this.state = SessionState.OPENED;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public final SessionState getState() {
        return state;
    }

    public final String getAccessToken() {
        return accessToken == null ? null : accessToken.getToken();
    }

    final AccessToken getTokenInfo() {
        return accessToken;
    }

    public final List<String> getPermissions() {
        return accessToken == null || accessToken.getPermissions() == null
                ? null : new ArrayList<String>(accessToken.getPermissions());
    }

    /** The local login answers at once, so there is no login activity result to take. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
