/*
 * Wraps Facebook SDK login as one shared Authentication provider. login registers a callback on
 * the CallbackManager and starts a read-permission login. On success, fetchUserData asks the Graph
 * API for the current user, fills the shared Credentials, persists the token and user id through
 * the caching strategy, and then notifies the success listener. isAuthenticated and getCredentials
 * read the SDK's current access token. upgradePermissions starts a new login only for permissions
 * that are not yet granted. Failure messages come from string resources, so setContext must run
 * before them. Results reach the callbacks only through the CallbackManager returned by
 * getCallbackManager, as the SDK requires.
 */
package com.cydero.services.auth;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.renvifen.core.social.facebook.SharedPrefsFacebookAuthCachingStrategy;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FacebookHelper implements Authentication {
    public static final String EMAIL_PERMISSION = "email";
    public static final String PUBLIC_PROFILE_PERMISSION = "public_profile";
    public static final String USER_BIRTHDAY_PERMISSION = "user_birthday";
    public static final String PHOTOS_PERMISSION = "user_photos";
    public static final String FRIENDS_PERMISSION = "user_friends";
    /**
     * login requests all of these, and none starts with publish or manage, so they go through a
     * read-permission login.
     */
    public static final List<String> DEFAULT_PERMISSIONS = Arrays.asList(
            PUBLIC_PROFILE_PERMISSION,
            EMAIL_PERMISSION,
            USER_BIRTHDAY_PERMISSION,
            FRIENDS_PERMISSION
    );

    /**
     * Application context rather than an Activity; it is used only to look up failure message
     * strings and stays null until setContext runs.
     */
    private static Context sContext;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static FacebookHelper instance = null;
    private static FacebookAuthCachingStrategy sCachingStrategy = new SharedPrefsFacebookAuthCachingStrategy();
    /**
     * A single Credentials object is reused by every login and getCredentials call, so each call
     * overwrites the fields that earlier holders of the reference see.
     */
    private final Credentials credentials = new Credentials();
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * The field is set when the instance is built, so this normally returns that same manager; it
     * is created afresh only if the field is null.
     */
    public CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    private FacebookHelper() {
        credentials.setProvider(Provider.Facebook);
    }

    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }

        return instance;
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    @Override
    public void login(
            final Activity activity,
            final OnAuthenticationSuccessListener onAuthenticationSuccessListener,
            final OnAuthenticationFailureListener onAuthenticationFailureListener,
            OnAuthenticationCancelledListener onAuthenticationCancelledListener) {

        // The callback is registered before the login starts, so the result delivered through
        // callbackManager has a handler waiting for it.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        fetchUserData(onAuthenticationSuccessListener, onAuthenticationFailureListener);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation goes to the failure listener with the same generic
                        // login_failed message as an error.
                        onAuthenticationFailureListener.onAuthenticationFailure(sContext.getString(R.string.login_failed));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onAuthenticationFailureListener.onAuthenticationFailure(sContext.getString(R.string.login_failed));
                    }
                });

        LoginManager.getInstance().logInWithReadPermissions(activity, DEFAULT_PERMISSIONS);

    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
        // Only the cached token is cleared; the cached Facebook user id stays in place.
        sCachingStrategy.removePersistedAccessToken();
    }

    @Override
    public Credentials getCredentials() {
        credentials.setProvider(Provider.Facebook);
        // Requires a current access token, so call this only after a successful login or when
        // isAuthenticated is true. The user id comes from the cache that fetchUserData writes, not
        // from the token.
        credentials.setToken(AccessToken.getCurrentAccessToken().getToken());
        credentials.setUserId(sCachingStrategy.getPersistedFacebookId());
        return credentials;
    }

    @Override
    public boolean isAuthenticated() {
        return AccessToken.getCurrentAccessToken() != null &&
                !AccessToken.getCurrentAccessToken().isExpired();
    }

    public boolean hasPermission(String permission) {
        // Returns false instead of throwing when there is no current token or its permission set
        // is null.
        return AccessToken.getCurrentAccessToken() != null &&
                AccessToken.getCurrentAccessToken().getPermissions() != null &&
                AccessToken.getCurrentAccessToken().getPermissions().contains(permission);
    }

    /**
     * Called only from a successful login, so the current access token is set. The me request runs
     * asynchronously, and its callback picks success or failure.
     */
    private void fetchUserData(final OnAuthenticationSuccessListener onAuthenticationSuccessListener, final OnAuthenticationFailureListener onAuthenticationFailureListener) {
        // Grab the me request and get the user details
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject jsonObject,
                            GraphResponse response) {
                        // If successful, the response will include the user details
                        if (jsonObject != null && jsonObject.has("id")) {
                            try {
                                // Any response object that carries an id counts as success. Gender
                                // uses optString, so it is an empty string when the field is
                                // absent.
                                credentials.setUserId(jsonObject.getString("id"));
                                credentials.setToken(AccessToken.getCurrentAccessToken().getToken());
                                credentials.setProvider(Provider.Facebook);
                                credentials.setGender(jsonObject.optString("gender"));
                                // Token and id are persisted before the listener runs, so
                                // getCredentials can read the cached id from inside the success
                                // callback.
                                sCachingStrategy.persistAccessToken(credentials.getToken());
                                sCachingStrategy.persistFacebookUserId(credentials.getUserId());
                                onAuthenticationSuccessListener.onAuthenticationSuccess(credentials);
                            } catch (JSONException e) {
                                Timber.e(e, e.getMessage());
                            }
                        } else if (response != null) {
                            // Without an id in the user data, the failure message is taken from
                            // the response's error.
                            onAuthenticationFailureListener.onAuthenticationFailure(response.getError().getErrorMessage());
                        } else {
                            // Reached when there is neither user data nor a response, and it needs
                            // setContext to have run.
                            onAuthenticationFailureListener.onAuthenticationFailure(sContext.getString(R.string.an_error_occurred_fetching_user_info));
                        }
                    }
                });

        request.executeAsync();
    }

    public interface PermissionUpgradeListener {
        void onPermissionsUpgraded();

        void onPermissionUpgradeError();
    }

   public void upgradePermissionsForPhotos(Activity activity, PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, PHOTOS_PERMISSION);
    }

    public void upgradePermissionsForFriends(Activity activity, PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, FRIENDS_PERMISSION);
    }

    /**
     * Reports success at once when every requested permission is already granted, for example when
     * user_photos is already on the token; otherwise it starts a new login that asks for the
     * permissions. With no current token, or on any exception, the error callback fires instead.
     */
    private void upgradePermissions(Activity activity, final PermissionUpgradeListener listener, String... perms) {
        ArrayList<String> permissions = new ArrayList<>();
        Collections.addAll(permissions, perms);

        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                boolean havePermissions = true;
                for (String permission : permissions) {
                    // A null permission set counts as missing, so the login flow is started.
                    if (AccessToken.getCurrentAccessToken().getPermissions() == null || !AccessToken.getCurrentAccessToken().getPermissions().contains(permission)) {
                        havePermissions = false;
                        break;
                    }
                }
                if (havePermissions) {
                    listener.onPermissionsUpgraded();
                    return;
                }
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                listener.onPermissionsUpgraded();
                            }

                            @Override
                            public void onCancel() {
                                listener.onPermissionUpgradeError();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                listener.onPermissionUpgradeError();
                            }
                        });
                // A single publish-style entry in perms switches the whole request to a publish
                // login. user_photos and user_friends both take the read path.
                if (hasPublishPermissions(perms)) {
                    LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                }
            } else {
                listener.onPermissionUpgradeError();
            }
        } catch (Exception e) {
            listener.onPermissionUpgradeError();
            Timber.e(e, "Facebook Permissions Upgrade Error");
        }
    }

    private static boolean hasPublishPermissions(String[] permissions) {
        for(String permission : permissions) {
            if(isPublishPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public static void setLoginBehavior(LoginBehavior sessionLoginBehavior) {
        LoginManager.getInstance().setLoginBehavior(sessionLoginBehavior);
    }

    /**
     * Classifies by prefix: names starting with publish or manage count as publish permissions,
     * while email or a null name does not.
     */
    private static boolean isPublishPermission(String permission) {
        return permission != null &&
                (permission.startsWith("publish") || permission.startsWith("manage"));
    }
}
