/*
 * Connects the Android activity to Google Play Games through one GoogleApiClient and reports the
 * outcome to a Unity game object by name. build() must run before getInstance() returns anything,
 * and connect() must run before the other instance methods, because it stores the activity, game
 * object name and client id they use. Success reaches Unity through onConnected. Failure goes
 * through onConnectionFailed, which may launch a resolution activity whose result the host
 * activity passes back to onSignInResult, either to retry or to report failure.
 */
package com.cydero.diceunity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

// This class initializes and wraps GoogleApiClient.
public class GoogleAuthenticator
		implements
			GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Set by the latest build(); null until then, so getInstance() returns null before build() has
	 * run.
	 */
	private static GoogleAuthenticator instance = null;

	private static String TAG = GoogleAuthenticator.class.getSimpleName();
	/**
	 * Request code used for the resolution activity and the error dialog, so the host can
	 * recognise the result it forwards to onSignInResult.
	 */
	public static final int RC_SIGN_IN = 9001;

	/**
	 * True from the launch of a resolution in onConnectionFailed until onSignInResult clears it;
	 * while true, further failure callbacks are ignored.
	 */
	private boolean isResolvingConnectionFailure = false;
	private GoogleApiClient googleApiClient = null;
	private String clientId = null;
	private String gameObjectName =  null;
	private Activity activity = null;

	private GoogleAuthenticator() {
	}

	public static GoogleAuthenticator getInstance() {
		return instance;
    }

	/**
	 * Replaces any earlier instance on each call, so an object kept from a previous build() no
	 * longer matches getInstance().
	 */
	public static GoogleAuthenticator build() {
		GoogleAuthenticator.instance = new GoogleAuthenticator();

		return GoogleAuthenticator.instance;
	}

	public void connect(final Activity activity,
			final String gameObjectName,
			final String clientId) {
		try {
			this.gameObjectName = gameObjectName;
			this.activity = activity;
			this.clientId = clientId;

	        // This object is registered for both the connection and the failure callbacks; popups
	        // attach to the activity's root view.
	        this.googleApiClient = new GoogleApiClient.Builder(activity, this, this)
	                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
	                .setViewForPopups(activity.getWindow().getDecorView().getRootView())
	                .build();
		    // Returns at once; the outcome arrives later through onConnected or
		    // onConnectionFailed.
		    this.googleApiClient.connect();

		}
		catch (Exception e) {
			Log.e(GoogleAuthenticator.TAG, "Error connecting to Google Play Games", e);

			// If activity was null, this call's runOnUiThread throws too, and that exception is
			// only logged.
			sendResultToUnity(false);
		}
	}

    public void signOut() {
    	// Has no effect before connect() or once the client is already disconnected.
    	if (this.googleApiClient != null &&
    			this.googleApiClient.isConnected()) {
    		Games.signOut(this.googleApiClient);
    		this.googleApiClient.disconnect();
    	}
	}

    public boolean isConnected() {
    	boolean isConnected = false;

    	try {
	    	isConnected = (this.googleApiClient != null &&
	    			this.googleApiClient.isConnected());
    	}
		catch (Exception e) {
			Log.e(GoogleAuthenticator.TAG, "Error checking isConnected to Google Play Games", e);
		}

	    return isConnected;
	}

	public String getAuthCode() {
		Log.d(GoogleAuthenticator.TAG, "Getting auth code with clientId [" + this.clientId + "]...");

		String authCode = null;

		try {
			// await() blocks until the auth code request finishes, and Play Services does not
			// allow it on the main thread; before connect() the null client throws and is caught
			// below.
			Games.GetServerAuthCodeResult authCodeResult =
					Games.getGamesServerAuthCode(this.googleApiClient,
							this.clientId).await();
			Status status = authCodeResult.getStatus();
			if (status.isSuccess()) { 
				authCode = authCodeResult.getCode();
				Log.d(GoogleAuthenticator.TAG, "Got auth code");
			}
			else {
				Log.d(GoogleAuthenticator.TAG, "Failed to get auth code " + status);
			}
		}
		catch (Exception e) {
			Log.e(GoogleAuthenticator.TAG, "Error getting auth code for Google Play Games", e);
		}

		// Null when the status is not a success or when any exception was thrown.
		return authCode;
	}

	// GoogleApiClient connection callbacks
	@Override
	public void onConnected(Bundle connectionHint) {
		sendResultToUnity(true);
	}

	private void sendResultToUnity(
			final boolean success) {
		try {
			// Posts to the UI thread instead of sending on the calling thread; success chooses
			// between the two Unity method names, and both get an empty argument.
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					if (success) {
						UnityInterface.invokeSendMessage(GoogleAuthenticator.this.gameObjectName,
								"OnGooglePlayGamesConnected", "");
					}
					else {
						UnityInterface.invokeSendMessage(GoogleAuthenticator.this.gameObjectName,
								"OnGooglePlayGamesConnectionFailed", "");
					}
				}
			});
		}
		catch (Exception e) {
			Log.e(GoogleAuthenticator.TAG, "Error sending Google Play Games result to Unity", e);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		try {
			Log.d(GoogleAuthenticator.TAG, "onConnectionSuspended() called. Trying to reconnect...");

			// The reconnect result comes back through onConnected or onConnectionFailed, as for
			// the first connect.
			this.googleApiClient.connect();
		}
		catch (Exception e) {
			Log.e(GoogleAuthenticator.TAG, "Error handling onConnectionSuspended for Google Play Games", e);
		}
	}

	// GoogleApiClient connection failure callback
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		try {
			if (this.isResolvingConnectionFailure) {
				// already resolving connection failure, no need to do anything
				Log.d(GoogleAuthenticator.TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
				return;
			}

			// True only when a resolution activity was launched; an error dialog or a failed
			// launch leaves it false.
			this.isResolvingConnectionFailure =
					resolveConnectionFailure(this.activity,
							this.googleApiClient, result,
							GoogleAuthenticator.RC_SIGN_IN);

			if (!this.isResolvingConnectionFailure) {
				// Could not resolve connection failure
				sendResultToUnity(false);
			}
		}
		catch (Exception e) {
			Log.e(GoogleAuthenticator.TAG, "Error handling onConnectionFailed for Google Play Games", e);
		}
	}
	
	/**
	 * Returns true only if startResolutionForResult launched without throwing. When the intent is
	 * canceled it starts a fresh connect() and still returns false, so the caller reports failure
	 * while a new attempt runs; an unresolvable error shows the Play Services error dialog when
	 * one exists.
	 */
	private static boolean resolveConnectionFailure(Activity activity, GoogleApiClient googleApiClient,
			ConnectionResult result, int requestCode) {

		boolean success = false;

		try {
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(activity, requestCode);
					success = true;
				}
				catch (IntentSender.SendIntentException e) {
					// The intent was canceled before it was sent. Return to the default
					// state and attempt to connect to get an updated ConnectionResult.
					googleApiClient.connect();
					success = false;
				}
			}
			else {
				// not resolvable... display an error dialog
				Dialog d = GooglePlayServicesUtil.getErrorDialog(
						result.getErrorCode(), activity, requestCode);
				if (d != null) {
					d.show();
				}
	
				success = false;
			}
		}
		catch (Exception e) {
			Log.e(GoogleAuthenticator.TAG, "Error resolving Google Play Games connection failure", e);
			success = false;
		}

		return success;
	}

	/**
	 * Clears the resolving flag whatever the result. Only RESULT_OK retries the connection; other
	 * results are logged and reported to Unity as a failed connection.
	 */
	public void onSignInResult(int resultCode, Intent intent) {
		this.isResolvingConnectionFailure = false;

    	if (resultCode == Activity.RESULT_OK) {
    		this.googleApiClient.connect();
    	}
    	else {
            Log.e(GoogleAuthenticator.TAG, "Google Play Games sign-in failed");
            sendResultToUnity(false);
    	}
	}
}
