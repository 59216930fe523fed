package com.cydero.services.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import timber.log.Timber;

/**
 * Signs the player into Google Play Games through a GoogleApiClient for the Games API. Sign-in
 * starts on onStart when connect-on-start is set, or on beginUserInitiatedSignIn; a failure the
 * player can resolve (account picker, consent) is resolved only when the player started the
 * sign-in. The listener hears how each attempt ended.
 */
public class GooglePlayAuthHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code of the resolution activity; its result must be passed to onActivityResult.
     */
    public static final int RC_RESOLVE = 9001;

    public static final GooglePlusAuthenticationSuccessEvent GOOGLE_PLUS_AUTHENTICATION_SUCCESS_EVENT =
            new GooglePlusAuthenticationSuccessEvent();
    public static final GooglePlusAuthenticationFailureEvent GOOGLE_PLUS_AUTHENTICATION_FAILURE_EVENT =
            new GooglePlusAuthenticationFailureEvent();

    /**
     * Told when a sign-in attempt ends.
     */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** Google Play Games sign-in events, posted on the app's event bus by the screens. */
    public static class GooglePlayGamesAuthenticationSuccessEvent {
    }

    public static class GooglePlayGamesAuthenticationFailureEvent {
    }

    public static class GooglePlayGamesAuthenticationCancelledEvent {
    }

    /** Google account sign-in events, posted on the app's event bus by the screens. */
    public static class GooglePlusAuthenticationSuccessEvent {
    }

    public static class GooglePlusAuthenticationFailureEvent {
    }

    public static class GooglePlusAuthenticationCancelledEvent {
    }

    private Activity activity;
    private final int maxAutoSignInFailures;
    private GoogleApiClient apiClient;
    private GameHelperListener listener;
    private boolean connectOnStart;
    private boolean userInitiatedSignIn;
    private boolean resolving;
    private int autoSignInFailures;

    /**
     * @param maxAutoSignInFailures after this many failed sign-ins on start, the helper stops
     *                              connecting on start until the player signs in
     */
    public GooglePlayAuthHelper(Activity activity, int maxAutoSignInFailures) {
        this.activity = activity;
        this.maxAutoSignInFailures = maxAutoSignInFailures;
    }

    /**
     * Builds the API client; call once, before onStart.
     */
    public void setup(GameHelperListener listener) {
        this.listener = listener;
        this.apiClient = new GoogleApiClient.Builder(activity, this, this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        if (apiClient == null) {
            return;
        }
        if (connectOnStart && autoSignInFailures < maxAutoSignInFailures && !apiClient.isConnected()
                && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    public void onStop() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Sign-in asked for by the player: resolvable failures are resolved with the player.
     */
    public void beginUserInitiatedSignIn() {
        if (apiClient == null) {
            return;
        }
        if (apiClient.isConnected()) {
            notifySucceeded();
            return;
        }
        userInitiatedSignIn = true;
        connectOnStart = true;
        autoSignInFailures = 0;
        if (!apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        resolving = false;
        if (resultCode == Activity.RESULT_OK) {
            apiClient.connect();
        } else {
            // Cancelled or failed resolution: stop connecting on start until the player asks.
            userInitiatedSignIn = false;
            connectOnStart = false;
            notifyFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        userInitiatedSignIn = false;
        autoSignInFailures = 0;
        notifySucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Timber.d("Google Play Games connection suspended (%d), reconnecting", cause);
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (resolving) {
            return;
        }
        if (userInitiatedSignIn && result.hasResolution()) {
            try {
                resolving = true;
                result.startResolutionForResult(activity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not start; try connecting again.
                resolving = false;
                apiClient.connect();
                return;
            }
        }
        if (!userInitiatedSignIn) {
            autoSignInFailures++;
        }
        userInitiatedSignIn = false;
        Timber.w("Google Play Games sign-in failed: %s", result);
        notifyFailed();
    }

    private void notifySucceeded() {
        if (listener != null) {
            listener.onSignInSucceeded();
        }
    }

    private void notifyFailed() {
        if (listener != null) {
            listener.onSignInFailed();
        }
    }
}
