/*
 * Wraps the Facebook SDK session to log the user in, fetch their profile id, and run invite and
 * feed-post web dialogs. getInstance hands out a lazily created shared instance that owns one
 * Session. On construction, and again before each dialog, verifySession tries to reopen that
 * session from a stored access token or from the SDK cache. login opens an active session and then
 * requests the user profile, saving the token and id to Preferences, which getCredentials later
 * reads back. invite and post first check isAuthenticated and then go through
 * runWithActiveSession, which logs in again if the active session is not open before the dialog is
 * shown.
 */
package com.renvifen.core.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.Posting;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper implements Authentication, Inviting, Posting {

    private static String TAG = FacebookHelper.class.getCanonicalName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FacebookHelper instance = null;

    private Session session;

    /**
     * Attached to a token restored in verifySession; the constructor fills this list before
     * calling verifySession, so a restored token carries all three permissions.
     */
    private ArrayList<String> permissions = new ArrayList<String>();

    /**
     * Filled in by fetchUserData after a login, and replaced by a fresh object on every
     * getCredentials call.
     */
    private Authentication.Credentials credentials = new Authentication.Credentials();

    /**
     * Passed when a restored token is reopened; it ignores every state change.
     */
    Session.StatusCallback callback = new Session.StatusCallback() {
        public void call(Session session, SessionState state, Exception exception) {
        }
    };

    /**
     * Restores any saved login before the provider is set, so constructing the helper can already
     * leave an opened active session.
     */
    public FacebookHelper() {
        session = new Session(Application.getContext());
        permissions.add("email");
        permissions.add("publish_actions");
        permissions.add("offline_access");
        verifySession();
        credentials.setProvider(Provider.Facebook);
    }

    /**
     * Tries three sources in order. An already open session is kept. Otherwise a non-empty token
     * from preferences is reopened with the permissions list and made the active session. Finally,
     * if there is still no active session, the SDK cache is tried.
     */
    private void verifySession() {

        if (session == null) {
            session = new Session(Application.getContext());
        }

        if (!session.isOpened()) {
            Preferences preferences = new Preferences();
            String accessToken = preferences.getFBAT();

            if (accessToken != null && accessToken.length() > 0) {
                try {
                    session.open(AccessToken.createFromExistingAccessToken(accessToken, null, null, null, permissions), callback);
                } catch (UnsupportedOperationException exception) {
                    GameContext.getInstance().log().e(TAG, "Session already open", exception);
                }

                // Set as active even when open threw, so later Session.getActiveSession calls see
                // this object.
                Session.setActiveSession(session);
            }
        }

        // The cache is used only when no active session was set, for example when no token was
        // stored, and its result replaces the field.
        if (Session.getActiveSession() == null) {
            session = Session.openActiveSessionFromCache(Application.getContext());
        }
    }

    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }

        return instance;
    }

    /**
     * Opens the SDK active session with the login UI allowed. Once the session reports opened, the
     * callback unregisters itself so that later state changes do not trigger another profile
     * fetch; it then adopts that session and fetches the profile. Only CLOSED_LOGIN_FAILED reports
     * failure, any other non-open state reports nothing, and the cancelled listener is never
     * called here.
     */
    public void login(Activity activity, final OnAuthenticationSuccessListener onAuthenticationSuccessListener, final OnAuthenticationFailureListener onAuthenticationFailureListener, final OnAuthenticationCancelledListener onAuthenticationCancelledListener) {

        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    session.removeCallback(this);
                    FacebookHelper.this.session = session;
                    fetchUserData(onAuthenticationSuccessListener, onAuthenticationFailureListener);
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    onAuthenticationFailureListener.onAuthenticationFailure(Application.getContext().getString(R.string.login_failed));
                }
            }
        });

    }

    /**
     * Builds new Credentials on each call from the current session token and the id saved by
     * fetchUserData, replacing the field; session must be non-null.
     */
    public Credentials getCredentials() {
        credentials = new Credentials();
        credentials.setProvider(Provider.Facebook);
        credentials.setToken(session.getAccessToken());
        credentials.setUserId(Preferences.getString("facebookId"));
        return credentials;
    }

    /**
     * Requires only that a session exists and reports a permissions list, not that it is open;
     * runWithActiveSession takes care of opening it.
     */
    public boolean isAuthenticated() {
        return (session != null && session.getPermissions() != null);
    }

    /**
     * Requests the current user's profile with the stored session. A null user means failure: the
     * response's error message is used when there is a response, and a localized fallback
     * otherwise. On success the id and token go into the credentials field and into Preferences
     * under facebookAccessToken and facebookId, the latter being what getCredentials reads back,
     * before the success listener is called.
     */
    private void fetchUserData(final OnAuthenticationSuccessListener onAuthenticationSuccessListener, final OnAuthenticationFailureListener onAuthenticationFailureListener) {
        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
            public void onCompleted(@Nullable GraphUser graphUser, @Nullable Response response) {
                if (graphUser == null) {
                    if (response != null) {
                        onAuthenticationFailureListener.onAuthenticationFailure(response.getError().getErrorMessage());
                    } else {
                        onAuthenticationFailureListener.onAuthenticationFailure(Application.getContext().getString(R.string.an_error_occurred_fetching_user_info));
                    }
                } else {
                    credentials.setUserId(graphUser.getId());
                    credentials.setToken(session.getAccessToken());
                    Preferences.set("facebookAccessToken", credentials.getToken());
                    Preferences.set("facebookId", credentials.getUserId());

                    onAuthenticationSuccessListener.onAuthenticationSuccess(credentials);
                }
            }
        });
    }

    /**
     * Fails at once with an analytics event when isAuthenticated is false; otherwise it shows a
     * requests dialog addressed to the recipient with the message, once an open active session is
     * available.
     */
    public void invite(final Activity activity, final String to, final String message, final Inviting.OnInviteSuccessListener onInviteSuccessListener, final Inviting.OnInviteFailureListener onInviteFailureListener) {
        if (!isAuthenticated()) {
            Application.getAnalytics().log(Analytics.FB_invite_failed_no_session);
            onInviteFailureListener.onInviteFailure();
        } else {
            runWithActiveSession(activity, new Runnable() {
                public void run() {
                    (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession()))
                            .setMessage(message)
                            .setTo(to)
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                public void onComplete(Bundle values, FacebookException error) {
                                    // Cancellation counts as a failure. Otherwise only values
                                    // decides the outcome: non-null values go to the success
                                    // listener, and null values are a failure.
                                    if (error != null && (error instanceof FacebookOperationCanceledException)) {
                                        onInviteFailureListener.onInviteFailure();
                                    } else if (values != null) {
                                        onInviteSuccessListener.onInviteSuccess(values);
                                    } else {
                                        onInviteFailureListener.onInviteFailure();
                                    }
                                }
                            })
                            .build().show();
                }
            }, new Runnable() {
                // If the login before the dialog fails, neither invite listener is called.
                public void run() {
                }
            });
        }
    }

    /**
     * Builds the feed-dialog parameters: the post text as the name, a configurable caption, a
     * one-space description, the game link and icon, and a play action and a fan-page property,
     * the last two as JSON strings.
     */
    public void post(final Activity activity, String post, final Posting.OnPostSuccessListener onPostSuccessListener, final Posting.OnPostFailureListener onPostFailureListener) {
        if (!isAuthenticated()) {
            onPostFailureListener.onPostFailure();
        } else {
            Context c = Application.getContext();
            final Bundle params = new Bundle();
            params.putString("name", post);

            // A remote setting overrides the bundled string; for example, a caption of '$userName
            // scored' becomes 'Player scored' when the saved name is Player.
            String nameString = Settings.getString("facebook_brag_description", c.getString(R.string.facebook_brag_description));
            nameString = nameString.replace("$userName", new Preferences().getName());

            params.putString("caption", nameString);

            String descriptionString = " ";
            params.putString("description", descriptionString);

            params.putString("link", c.getString(R.string.game_url));
            params.putString("picture", c.getString(R.string.game_icon_url));

            // If any put throws, neither actions nor properties is added, because both are set
            // only at the end of the try.
            try {
                JSONObject action = new JSONObject();
                action.put("name", Application.getContext().getString(R.string.play_me_now_));
                action.put("link", c.getString(R.string.game_facebook_play_now_url));
                JSONArray actionArray = new JSONArray();
                actionArray.put(action);

                JSONObject property = new JSONObject();
                property.put("text", Application.getContext().getString(R.string.official_fanpage));
                property.put("href", c.getString(R.string.game_facebook_page_url));
                JSONObject propertyObject = new JSONObject();
                // The property is keyed by a localized label, so its key changes with the device
                // language.
                propertyObject.put(Application.getContext().getString(R.string.become_a_fan), property);

                // All dialog parameters are strings, so the action array and the property object
                // are serialized to JSON text.
                params.putString("actions", actionArray.toString());
                params.putString("properties", propertyObject.toString());

            } catch (JSONException e) {
            }

            // Logged just before the session check in runWithActiveSession, so it counts attempts
            // even when no dialog ends up shown.
            Application.getAnalytics().log(Analytics.FB_brag_open);
            runWithActiveSession(activity, new Runnable() {
                public void run() {
                    WebDialog bragDialog = (new WebDialog.Builder(activity, Session.getActiveSession(), "feed", params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    // Only a result carrying a post id counts as posted.
                                    if (values != null && values.getString("post_id") != null) {
                                        Application.getAnalytics().log(Analytics.FB_brag_sent);
                                        onPostSuccessListener.onPostSuccess();
                                    } else {
                                        onPostFailureListener.onPostFailure();
                                    }
                                }
                            })
                            .build();
                    bragDialog.show();
                }
            }, new Runnable() {
                // A failed login before the dialog leaves both post listeners uncalled.
                public void run() {

                }
            });
        }
    }

    /**
     * After verifySession, runs onSuccess directly if the active session is open. If the session
     * exists but is closed, it runs login first, then onSuccess or onFailure depending on the
     * outcome. If there is no active session at all, neither runnable runs.
     */
    private void runWithActiveSession(final Activity activity, final Runnable onSuccess, final Runnable onFailure) {
        verifySession();
        // This local variable shadows the field and reads the SDK's active session, which
        // verifySession may have set to the field's object.
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isOpened()) {
                login(activity, new Authentication.OnAuthenticationSuccessListener() {
                    public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                        onSuccess.run();
                    }
                }, new Authentication.OnAuthenticationFailureListener() {
                    public void onAuthenticationFailure(String error) {
                        onFailure.run();
                    }
                }, new Authentication.OnAuthenticationCancelledListener() {
                    @Override
                    public void onAuthenticationCancelled() {
                        onFailure.run();
                    }
                });
            } else {
                onSuccess.run();
            }
        }
    }
}
