/*
 * Runs a Google sign-in through GoogleAuthActivity and turns its result into a session for this
 * app. execute refreshes identities, registers this step on the application event bus and starts
 * the auth activity with the known Google email. The activity's outcome comes back as a success or
 * failure event to the matching onEvent method. On success the credentials are checked against the
 * server: an existing user is stored directly, or offered as an account switch when it would
 * replace a guest or another logged-in account, and a new user is created. teardown unregisters
 * from the bus.
 */
package com.renvifen.core.login.steps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cydero.services.auth.Authentication;
import com.renvifen.core.Application;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.login.GoogleAuthActivity;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.jarcore.login.datasource.UserCreateResponse;

import timber.log.Timber;

public class GoogleLoginStep extends LoginStep {
    private StandardEvents.Registration flowEvent;

    public GoogleLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle arguments, StandardEvents.Registration flowEvent) {
        this.flowEvent = flowEvent;

        IdentityController.getInstance().refreshIdentities();

        // A registration failure is only logged, and the Google activity is still started
        // afterwards.
        try {
            Application.getEventBus().register(this);
        } catch (RuntimeException e) {
            Timber.e("Could not register for events", e);
        }
        startGoogleLogin();
    }

    private void startGoogleLogin(){
        Intent i = new Intent(mLoginFlow.getActivity(), GoogleAuthActivity.class);
        i.putExtra(GoogleAuthActivity.EMAIL_KEY, IdentityController.getInstance().getGoogleEmailAddress());
        mLoginFlow.getActivity().startActivity(i);
    }

    /**
     * Starts the same auth activity with the extra "logout" set to true instead of an email.
     */
    private void startGoogleLogout(){
        Intent i = new Intent(mLoginFlow.getActivity(), GoogleAuthActivity.class);
        i.putExtra("logout", true);
        mLoginFlow.getActivity().startActivity(i);
    }

    /**
     * Handles the bus event sent after a Google sign-in succeeds, building Google-provider
     * credentials from the event's token and email. The registration event is tagged as a
     * returning Google login before the server check starts.
     */
    public void onEvent(GoogleAuthActivity.GoogleAuthSuccessEvent event) {
        final Authentication.Credentials credentials = new Authentication.Credentials();
        credentials.setProvider(Authentication.Provider.Google);
        credentials.setToken(event.getGoogleAccessToken());
        credentials.setEmail(event.getEmail());

        flowEvent.type = "google";
        flowEvent.isNew = false;

        mLoginFlow.showSpinner();
        UserController.checkExistingUser(credentials, new UserController.ExistingUserListener() {
            @Override
            public void onUserAlreadyExists(final SessionCreateResponse sessionCreateResponse) {
                mLoginFlow.hideSpinner();

                // A switch prompt appears when the app is in guest mode, or when it is logged in
                // under an email different from the Google one. For example, being logged in with
                // one address and signing in with another prompts, while the same address on both
                // sides stores the session directly.
                if(Preferences.getInstance().isGuestMode() ||
                        (Preferences.getInstance().isLoggedIn() &&
                                !Preferences.getInstance().getEmail().equals(event.getEmail()))) {
                    UserController.promptSwitchAccount(mLoginFlow.getActivity(), new UserController.AccountSwitchDialogListener() {
                        @Override
                        public void onSwitch() {
                            // Switching replaces the current account, then stores the Google token
                            // and the new session before completing the step.
                            UserController.switchAccount(credentials, sessionCreateResponse, null);

                            // Set the Google access token
                            Preferences.getInstance().setGoogleAccessToken(event.getGoogleAccessToken());
                            Preferences.set(sessionCreateResponse, null);

                            GoogleLoginStep.this.onSuccess();
                        }

                        @Override
                        public void onDecline() {
                            // Declining signs out of Google; this callback neither succeeds nor
                            // fails the step.
                            startGoogleLogout();
                        }
                    });
                }
                else {
                    // With no conflicting account, the credentials, the token and the session are
                    // saved directly.
                    Preferences.set(credentials);
                    Preferences.getInstance().setGoogleAccessToken(event.getGoogleAccessToken());
                    Preferences.set(sessionCreateResponse, null);

                    GoogleLoginStep.this.onSuccess();
                }
            }

            @Override
            public void onUserIsNew() {
                mLoginFlow.hideSpinner();
                // A new Google user is created on the server. The cast below relies on createUser
                // answering with a UserCreateResponse.
                UserController.createUser(credentials, new UserController.LoginListener() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        Preferences.set((UserCreateResponse)loginResponse, null);
                        GoogleLoginStep.this.onSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        GoogleLoginStep.this.onFailure();
                    }
                }, null);
            }

            @Override
            public void onError() {
                mLoginFlow.hideSpinner();
                GoogleLoginStep.this.onFailure();
            }
        });
    }

    private void showLoginErrorDialog() {
        new PopupDialogBuilder(mLoginFlow.getActivity())
                .errorDialog()
                .withMessageLine1(R.string.gamehelper_sign_in_failed)
                .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GoogleLoginStep.this.onFailure();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        GoogleLoginStep.this.onFailure();
                    }
                })
                .show();
    }

    /**
     * Failure code 2002 shows an error dialog, and dismissing or cancelling that dialog then fails
     * the step; any other code fails the step at once.
     */
    public void onEvent(GoogleAuthActivity.GoogleAuthFailureEvent event) {
        if(event.getFailureCode() == 2002) {
            showLoginErrorDialog();
        }
        else {
            onFailure();
        }
    }

    @Override
    protected void teardown() {
        // Unregistering after the base teardown stops later Google events from reaching a finished
        // step.
        super.teardown();
        Application.getEventBus().unregister(this);
    }
}
