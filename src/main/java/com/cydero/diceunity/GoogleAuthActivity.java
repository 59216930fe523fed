/*
 * Short-lived activity that performs a Google sign-in or sign-out and reports the outcome to the
 * Unity object GoogleAuthManager through UnityInterface.invokeSendMessage. onCreate builds a
 * GoogleApiClient for the sign-in API, then either signs out when the logout extra is true or
 * opens the sign-in screen. A successful sign-in stores the account's email and id token. When
 * Play Services are available, it then runs a Play Games sign-in through a lazily created
 * GooglePlayAuthHelper, whose listener reports the result. Sign-out, cancellation and the helper's
 * outcome set the googlePlayGamesSignedIn flag in the same preferences file that DiceUnityActivity
 * reads.
 */
package com.cydero.diceunity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.unity3d.player.UnityPlayer;

public class GoogleAuthActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GoogleAuthActivity";
    /**
     * Request code for the sign-in screen; onActivityResult also routes
     * GooglePlayAuthHelper.RC_RESOLVE results to the helper.
     */
    private static final int RC_SIGN_IN = 9009;

    public static final String GoogleAuthManagerGameObjectName = "GoogleAuthManager";

    public static final int AUTH_CANCELLED = 2003;
    public static final int AUTH_ERROR_UNKNOWN = 2002;

    public static final String GOOGLE_AUTH_PREFS = "diceGoogleAuthPrefs";
    public static final String GOOGLE_PLAY_GAMES_SIGNED_IN = "googlePlayGamesSignedIn";

    private GooglePlayAuthHelper sharedGooglePlayAuthHelper;
    private GoogleSignInAccount googleAccount;
    private GoogleApiClient mGoogleApiClient;
    private String mEmail;
    private String mGoogleAccessToken;

    /**
     * commit writes synchronously, so the flag is stored before the activity finishes.
     */
    private void savePref(String prefKey, boolean value) {
        SharedPreferences prefs = getSharedPreferences(GOOGLE_AUTH_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(prefKey, value);
        edit.commit();
    }

    private boolean getBooleanPref(String prefKey, boolean defaultValue) {
        SharedPreferences prefs = getSharedPreferences(GOOGLE_AUTH_PREFS, Context.MODE_PRIVATE);
        return  prefs.getBoolean(prefKey, defaultValue);
    }

    public GooglePlayAuthHelper getSharedGooglePlayAuthHelper() {
        // Created on first use and reused after that, so the listener below is registered once per
        // activity instance.
        if (null == sharedGooglePlayAuthHelper) {
            sharedGooglePlayAuthHelper = new GooglePlayAuthHelper(this, 1);
            sharedGooglePlayAuthHelper.setup(new GooglePlayAuthHelper.GameHelperListener() {
                @Override
                public void onSignInFailed() {
                    savePref(GOOGLE_PLAY_GAMES_SIGNED_IN,false);

                    UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthFailed", "");
                    GoogleAuthActivity.this.finish();
                }

                @Override
                public void onSignInSucceeded() {
                    savePref(GOOGLE_PLAY_GAMES_SIGNED_IN,true);

                    // The payload is the email and the id token joined by a comma; string
                    // concatenation writes null for either one that was never set, giving
                    // "null,null".
                    UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthSucceeded", mEmail + "," + mGoogleAccessToken);
                    GoogleAuthActivity.this.finish();
                }
            });
        }

        return sharedGooglePlayAuthHelper;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Reached through enableAutoManage when the client cannot connect; it reports failure and
        // leaves the stored flag unchanged.
        UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthFailed", "");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String clientServerId = getIntent().getStringExtra("clientServerId");
        // clientServerId is null when the extra is absent, as on sign-out, which asks for no id token.
        Log.d(TAG, "Requesting id token for clientServerId [" + clientServerId + "]");

        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.GAMES));
        // An id token is requested only when a server client id was passed in.
        if (clientServerId != null)
            gsoBuilder.requestIdToken(clientServerId);
        GoogleSignInOptions gso = gsoBuilder.requestEmail().build();

        // Walks from Unity's current activity to its window, decor view and root view, logging the
        // first missing link, to find a view for sign-in popups.
        Window currentWindow = null;
        if(UnityPlayer.currentActivity != null)
        {
            currentWindow = UnityPlayer.currentActivity.getWindow();
        }
        else
        {
            Log.d(TAG, "CYDERO DEBUG - currentActivity is null");
        }
        
        View decorView = null;
        if(currentWindow != null)
        {
            decorView = currentWindow.getDecorView();
        }
        else
        {
            Log.d(TAG, "CYDERO DEBUG - currentWindow is null");
        }
        
        View rootView = null;
        if(decorView != null)
        {
            rootView = decorView.getRootView();
        }
        else
        {
            Log.d(TAG, "CYDERO DEBUG - decorView is null");
        }

        if(rootView == null)
        {
            Log.d(TAG, "CYDERO DEBUG - rootView is null, trying alternative method");

            // The fallback uses this activity's own content view.
            rootView = findViewById(android.R.id.content);
            if(rootView == null)
            {
                Log.d(TAG, "CYDERO DEBUG - rootView is still null");
            }
        }
        else
        {
            Log.d(TAG, "CYDERO DEBUG - rootView is valid");
        }
        
        // Popups are bound to the view found above; without one, the client is built with no popup
        // view.
        if(rootView != null)
        {
            // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
            // sends unresolved connection failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .setViewForPopups(rootView)
                    .build();
        }
        else
        {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        
        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra starts a sign-in.
        boolean logout = intent.getBooleanExtra("logout", false);
        
        if (logout) {
            performSignOut();
        } else {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void performSignOut()
    {
        // Sign-out needs a connected client, so the request waits for onConnected; suspension and
        // connection failure are handled like a finished sign-out.
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(@Nullable Bundle bundle) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                // Whatever the status, Unity is told the auth was cancelled and
                                // the flag is cleared.
                                UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthCancelled", "");
                                savePref(GOOGLE_PLAY_GAMES_SIGNED_IN,false);
                                GoogleAuthActivity.this.finish();
                            }
                        });
            }

            @Override
            public void onConnectionSuspended(int i) {
                UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthCancelled", "");
                savePref(GOOGLE_PLAY_GAMES_SIGNED_IN,false);
                GoogleAuthActivity.this.finish();
            }
        });

        mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthCancelled", "");
                savePref(GOOGLE_PLAY_GAMES_SIGNED_IN,false);
                GoogleAuthActivity.this.finish();
            }
        });

        // Starts the connection that fires the callbacks registered above.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        if (request == RC_SIGN_IN) {
            // Any result other than RESULT_OK, such as the user backing out, counts as
            // cancellation and clears the flag.
            if (response == RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthCancelled", "");

                savePref(GOOGLE_PLAY_GAMES_SIGNED_IN,false);
                finish();
            }
        } else if (request == GooglePlayAuthHelper.RC_RESOLVE) {
            // Resolution results go to the helper, which is created here if this is its first use.
            getSharedGooglePlayAuthHelper().onActivityResult(request, response, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            googleAccount = result.getSignInAccount();
            // A successful result with no account leaves the email and the token null.
            if (googleAccount != null){
                mEmail = googleAccount.getEmail();
                mGoogleAccessToken = googleAccount.getIdToken();
            }
            handleGooglePlayGamesSignIn();
        } else {
            UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthFailed", "");
            finish();
        }
    }

    private void handleGooglePlayGamesSignIn() {
        // Without Play Services the Games step is skipped and Unity still gets success with the
        // stored email and token, but the flag is left unchanged.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getBaseContext()) == ConnectionResult.SUCCESS) {
            getSharedGooglePlayAuthHelper().beginUserInitiatedSignIn();
        } else {
            UnityInterface.invokeSendMessage(GoogleAuthManagerGameObjectName, "HandleGoogleAuthSucceeded", mEmail + "," + mGoogleAccessToken);
            finish();
        }
    }
}
