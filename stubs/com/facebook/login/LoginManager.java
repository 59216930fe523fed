// Stand-in for the Facebook Android SDK (not served here): only the members this app calls.
// Login is local: it signs the device's local account in with a new token holding the
// permissions asked for (plus those already granted) and reports success on the main thread to
// the most recently registered callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity);
        final Set<String> asked = permissions == null ? new HashSet<String>() : new HashSet<String>(permissions);
        Set<String> granted = new HashSet<String>(asked);
        AccessToken previous = AccessToken.getCurrentAccessToken();
        if (previous != null && !previous.isExpired() && previous.getPermissions() != null) {
            granted.addAll(previous.getPermissions());
        }
        final AccessToken token = FacebookSdk.logInLocally(activity, granted);
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(new LoginResult(token, asked));
                }
            }
        });
    }
}
