/*
 * Runs one login step that finds a stored account candidate and, once the user confirms it in a
 * dialog, logs in with it. execute keeps the flow's analytics event, shows the flow spinner and
 * asks AutologinController for a candidate. A candidate opens a confirm dialog whose positive
 * button calls performAutologin, while declining, cancelling or a failed lookup ends the step
 * through onFailure. After a successful login, an account that reports Facebook also goes through
 * a Facebook login and a credentials update before the step reports success. onSuccess tags the
 * stored event, so execute must run before it.
 */
package com.renvifen.core.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Res;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.widgets.OnNegativeResponseListener;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.AutologinController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.AutologinGetResponse;
import com.renvifen.jarcore.login.datasource.LoginResponse;

public final class AutologinLoginStep extends LoginStep {

    /**
     * Stored by execute and written by onSuccess; it stays null until execute has run, so
     * onSuccess before execute would throw a NullPointerException.
     */
    StandardEvents.Registration flowEvent;
    private boolean accountFound = false;

    public AutologinLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle args, final StandardEvents.Registration flowEvent) {
        this.flowEvent = flowEvent;
        // The spinner stays up during the candidate lookup; onCandidateAvailable and onFailure
        // hide it again.
        mLoginFlow.showSpinner();
        AutologinController.attemptAutologin(new AutologinController.AutologinListener() {
            @Override
            public void onCandidateAvailable(final AutologinGetResponse response) {
                accountFound = true;
                // One listener serves both the negative button and cancelling the dialog (back
                // press or touching outside, allowed by setCancelable(true)), so both ways of
                // declining end the step as a failure.
                final OnNegativeResponseListener onNegativeResponseListener = new OnNegativeResponseListener() {
                    @Override
                    public void onNegativeResponse(DialogInterface dialog) {
                        AutologinLoginStep.this.onFailure();
                    }
                };
                // The message fills the "username" placeholder of the confirm phrase with the
                // candidate's name.
                AlertDialog.Builder builder = new AlertDialogBuilder(mLoginFlow.getActivity())
                        .setCancelable(true)
                        .setOnCancelListener(onNegativeResponseListener)
                        .setNegativeButton(R.string.flow_login_autologin_confirm_button_negative, onNegativeResponseListener)
                        .setPositiveButton(R.string.flow_login_autologin_confirm_button_positive,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        performAutologin(response);
                                    }
                                })
                        .setMessage(
                                Res.phrase(R.string.flow_login_autologin_confirm_title)
                                        .put("username", response.getName())
                                        .format());
                builder.show();

                // The spinner is hidden once the dialog is up; performAutologin does not show it
                // again.
                mLoginFlow.hideSpinner();
            }

            @Override
            public void onFailure(int code, String error) {
                // The failure code and message are not used; the step just fails.
                AutologinLoginStep.this.onFailure();
                mLoginFlow.hideSpinner();
            }

            @Override
            public void onError(Throwable e) {
                // A thrown error aborts the whole login flow with a connection-unavailable message
                // instead of failing only this step.
                mLoginFlow.onAbort(mLoginFlow.getActivity().getString(R.string.error_connection_unavailable));
            }
        });
    }

    private <T extends Activity & OnActivityResultObservable> void performAutologin(final AutologinGetResponse response) {
        AutologinController.login(response, new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // The account login has already succeeded here, so a failed or cancelled Facebook
                // login still ends the step as a success; only an error from the credentials
                // update after a Facebook login turns it into a failure.
                if (response.hasFacebook()) {
                    FacebookHelper.getInstance().login(mLoginFlow.getActivity(), new Authentication.OnAuthenticationSuccessListener() {
                        @Override
                        public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                            // The step's outcome waits for the Facebook credentials to be stored
                            // on the user.
                            UserController.setCredentials(credentials, new UserController.UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    AutologinLoginStep.this.onSuccess();
                                }

                                @Override
                                public void onError(int error, String failureOutput) {
                                    AutologinLoginStep.this.onFailure();
                                }
                            });
                        }
                    }, new Authentication.OnAuthenticationFailureListener() {
                        @Override
                        public void onAuthenticationFailure(String errorMessage) {
                            AutologinLoginStep.this.onSuccess();
                        }
                    }, new Authentication.OnAuthenticationCancelledListener() {
                        @Override
                        public void onAuthenticationCancelled() {
                            AutologinLoginStep.this.onSuccess();
                        }
                    });
                } else {
                    AutologinLoginStep.this.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                // Cancel and failure of the account login both end the step as a failure and hide
                // the spinner.
                AutologinLoginStep.this.onFailure();
                mLoginFlow.hideSpinner();
            }

            @Override
            public void onFailure(int status, String error) {
                AutologinLoginStep.this.onFailure();
                mLoginFlow.hideSpinner();
            }
        });
    }

    @Override
    protected void onSuccess() {
        // Marks the flow's analytics event as an autologin of an existing account before the base
        // class reports success.
        flowEvent.type = "autologin";
        flowEvent.isNew = false;
        super.onSuccess();
    }
}
