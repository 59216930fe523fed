/*
 * Fetches a Google OAuth access token for the email passed in the intent, reports the outcome on
 * the application event bus as a GoogleAuthSuccessEvent or GoogleAuthFailureEvent, and then
 * finishes. onCreate reads the extras, registers for bus events and starts a background token
 * task. That task can clear an old token first, and a recoverable auth error launches a consent
 * screen whose result runs the task again through onActivityResult. With a token, Play Games
 * enabled and no token-only request, it goes on to a Play Games sign-in whose outcome comes back
 * as bus events handled by the onEvent methods.
 */
package com.renvifen.core.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.io.IOException;

import timber.log.Timber;

public class GoogleAuthActivity extends Activity {

    /**
     * Request code for the consent screen started by the token task; onActivityResult routes it to
     * handleAuthorizeResult.
     */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    /**
     * Failure codes carried by GoogleAuthFailureEvent; the token task starts from
     * AUTH_ERROR_UNKNOWN and changes it only for an unavailable or outdated Play Services.
     */
    public static final int AUTH_ERROR_PLAY_SERVICES_OUTDATED = 2001;
    public static final int AUTH_ERROR_UNKNOWN = 2002;
    public static final String EMAIL_KEY = "email";

    /**
     * Google OAuth2 scope for authorizing using an email address
     */
    private static final String OAUTH_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

    private static final String TAG = GoogleAuthActivity.class.getCanonicalName();

    /**
     * Extra keys are prefixed with the canonical class name; TOKEN_ONLY skips the Play Games
     * sign-in and CLEAR_TOKEN names a token to clear before fetching.
     */
    public static final String TOKEN_ONLY = TAG + ".token_only";
    public static final String CLEAR_TOKEN = TAG + ".clear_token";

    private String mEmail;
    /**
     * Set when the token task returns a token; the Play Games event handlers send it on later.
     */
    private String mGoogleAccessToken;
    private GooglePlayAuthHelper sharedGooglePlayAuthHelper;
    private boolean tokenOnly;
    private String tokenToInvalidate;

    /**
     * Creates the Play Games helper on first use and wires its sign-in callbacks to the event bus,
     * where this activity's onEvent methods receive them.
     */
    public GooglePlayAuthHelper getSharedGooglePlayAuthHelper() {
        if (sharedGooglePlayAuthHelper == null) {
            sharedGooglePlayAuthHelper = new GooglePlayAuthHelper(this, 3);
            sharedGooglePlayAuthHelper.setup(new GooglePlayAuthHelper.GameHelperListener() {
                @Override
                public void onSignInFailed() {
                    Application.getEventBus().post(GooglePlayAuthHelper.GOOGLE_PLUS_AUTHENTICATION_FAILURE_EVENT);
                }

                @Override
                public void onSignInSucceeded() {
                    Application.getEventBus().post(GooglePlayAuthHelper.GOOGLE_PLUS_AUTHENTICATION_SUCCESS_EVENT);
                }
            });
        }
        return sharedGooglePlayAuthHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEmail = getIntent().getStringExtra(EMAIL_KEY);
        tokenOnly = getIntent().getBooleanExtra(TOKEN_ONLY, false);
        if (getIntent().hasExtra(CLEAR_TOKEN)) {
            tokenToInvalidate = getIntent().getStringExtra(CLEAR_TOKEN);
        }
        // Registration comes before the token task starts so the events posted during a later Play
        // Games sign-in reach onEvent; onDestroy unregisters.
        Application.getEventBus().register(this);

        AsyncTask<Void, Void, String> getTokenTask = createGetTokenTask();
        getTokenTask.execute();
    }

    @SuppressWarnings("unused")
    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationSuccessEvent e) {
        // Records the Play Games sign-in in preferences before sending on the token obtained
        // earlier.
        Preferences.set("googlePlayGamesSignedIn", true, true);
        Application.getEventBus().post(new GoogleAuthSuccessEvent(mGoogleAccessToken, mEmail));
        finish();
    }

    @SuppressWarnings("unused")
    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationFailureEvent e) {
        Application.getEventBus().post(new GoogleAuthSuccessEvent(mGoogleAccessToken, mEmail));
        finish();
    }

    @SuppressWarnings("unused")
    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationCancelledEvent e) {
        Application.getEventBus().post(new GoogleAuthSuccessEvent(mGoogleAccessToken, mEmail));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Play Games resolution results go to the helper only while the feature is enabled; the
        // consent screen result goes to handleAuthorizeResult; anything else falls through to the
        // base class.
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && requestCode == GooglePlayAuthHelper.RC_RESOLVE) {
            // Google Play Games
            getSharedGooglePlayAuthHelper().onActivityResult(requestCode, responseCode, intent);
        } else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
            // Google Play Services
            handleAuthorizeResult(responseCode, intent);
        } else {
            // Any other request
            super.onActivityResult(requestCode, responseCode, intent);
        }
    }

    private void handleAuthorizeResult(int resultCode, Intent data) {
        // A missing result intent or a cancelled consent screen counts as a failure; this
        // one-argument event leaves the failure code at 0.
        if (data == null || resultCode == RESULT_CANCELED) {
            Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail));
            finish();
            return;
        }
        // Consent was granted, so the token fetch is tried again.
        if (resultCode == RESULT_OK) {
            AsyncTask<Void, Void, String> getTokenTask = createGetTokenTask();
            getTokenTask.execute();
        }
    }

    private AsyncTask<Void, Void, String> createGetTokenTask() {
        return new AsyncTask<Void, Void, String>() {

            // Set when a consent screen was launched; onPostExecute then posts nothing and leaves
            // the activity open for its result.
            private boolean isUserRecoverable;
            // The failure is told once, from onPostExecute on the main thread, where its
            // listeners can show a dialog.
            private int failureCode = AUTH_ERROR_UNKNOWN;

            // Runs off the main thread because the GoogleAuthUtil token calls block; every caught
            // exception leaves the token null.
            @Override
            protected String doInBackground(Void... unused) {
                String token = null;
                try {
                    if (tokenToInvalidate != null && !tokenToInvalidate.isEmpty()) {
                        GoogleAuthUtil.clearToken(GoogleAuthActivity.this, tokenToInvalidate);
                        // Cleared after use so a second run of the task, after consent, does not
                        // clear the token again.
                        tokenToInvalidate = null;
                    }
                    token = GoogleAuthUtil.getToken(GoogleAuthActivity.this, mEmail, OAUTH_SCOPE);
                } catch (IOException transientEx) {
                    // Network or server error
                } catch (GooglePlayServicesAvailabilityException playEx) {
                    // GooglePlayServicesAvailabilityException extends
                    // UserRecoverableAuthException, so it must be caught first; otherwise an
                    // outdated Play Services would launch a recovery screen instead of setting
                    // this code.
                    failureCode = AUTH_ERROR_PLAY_SERVICES_OUTDATED;
                } catch (UserRecoverableAuthException userAuthEx) {
                    // Start the user recoverable action using the intent returned by
                    // getIntent()
                    startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                    isUserRecoverable = true;
                } catch (GoogleAuthException fatalException) {
                } catch (IllegalArgumentException e) {
                    // GoogleAuthUtil throws this exception when loading GMS fails
                    Timber.e(e, "Failure loading GMS");
                }
                return token;
            }

            @Override
            protected void onPostExecute(final String token) {
                super.onPostExecute(token);
                // A null token means failure unless a consent screen is pending, whose result then
                // arrives through onActivityResult.
                if (token != null) {
                    mGoogleAccessToken = token;
                    // Token-only callers and builds without Play Games finish here; otherwise the
                    // Play Games sign-in runs and its events finish the activity.
                    if (tokenOnly || !Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) {
                        Application.getEventBus().post(new GoogleAuthSuccessEvent(token, mEmail));
                        finish();
                    } else if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) {
                        getSharedGooglePlayAuthHelper().beginUserInitiatedSignIn();
                    }
                } else if (!isUserRecoverable) {
                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, failureCode));
                    finish();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so bus events stop reaching a finished activity.
        Application.getEventBus().unregister(this);
        super.onDestroy();
    }

    public static class GoogleAuthFailureEvent {
        private final String mEmail;
        private int mFailureCode;

        public GoogleAuthFailureEvent(String email) {
            this.mEmail = email;
        }

        public GoogleAuthFailureEvent(String email, int failureCode) {
            this.mEmail = email;
            this.mFailureCode = failureCode;
        }

        @SuppressWarnings("UnusedDeclaration")
        public String getEmail() {
            return mEmail;
        }

        public int getFailureCode() {
            return mFailureCode;
        }
    }

    /**
     * Carries the access token and the email; the token task and the Play Games event handlers
     * post it.
     */
    public static class GoogleAuthSuccessEvent {
        private final String mToken;
        private final String mEmail;

        public GoogleAuthSuccessEvent(String token, String email) {
            this.mToken = token;
            this.mEmail = email;
        }

        public String getGoogleAccessToken() {
            return mToken;
        }

        public String getEmail() {
            return mEmail;
        }
    }
}
