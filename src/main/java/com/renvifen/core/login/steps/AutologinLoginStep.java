/*
 * Offers the user a stored account found by an autologin lookup and, once the user confirms, signs
 * in with it. execute shows the spinner and asks AutologinController for a candidate. A candidate
 * opens a confirm dialog naming that account, and confirming hands the candidate to
 * performAutologin. Declining, cancelling or a lookup failure ends the step through onFailure,
 * while a thrown error aborts the whole flow. The flowEvent saved in execute is filled in later by
 * the onSuccess override, so execute must run before any success.
 */
package com.renvifen.core.login.steps;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Res;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.AutologinController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.AutologinGetResponse;
import com.renvifen.jarcore.login.datasource.LoginResponse;

public final class AutologinLoginStep extends LoginStep {
    StandardEvents.Registration flowEvent;

    private boolean accountFound = false;

    public AutologinLoginStep(final LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle flowData, StandardEvents.Registration flowEvent) {
        this.flowEvent = flowEvent;

        mLoginFlow.showSpinner();
        AutologinController.attemptAutologin(new AutologinController.AutologinListener() {
            @Override
            public void onCandidateAvailable(final AutologinGetResponse response) {
                accountFound = true;

                // The username from the response fills the "username" placeholder of the confirm
                // text. The spinner is hidden right after the dialog is shown, so from here the
                // user's answer drives the step.
                new PopupDialogBuilder(mLoginFlow.getActivity())
                        .withTitle(R.string.flow_login_autologin_confirm_title)
                        .withMessageLine1(Res.phrase(R.string.flow_login_autologin_confirm_body).put("username", response.getName()).format())
                        .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                performAutologin(response);
                            }
                        })
                        .withNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Turning down the offered account ends only this step, through
                                // the same onFailure used when no candidate exists.
                                AutologinLoginStep.this.onFailure();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the dialog with back or a touch outside it counts the
                                // same as declining.
                                AutologinLoginStep.this.onFailure();
                            }
                        })
                        .show();

                mLoginFlow.hideSpinner();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                AutologinLoginStep.this.onFailure();
                mLoginFlow.hideSpinner();
            }

            @Override
            public void onError(Throwable throwable) {
                // A thrown error aborts the whole flow with the connection-unavailable message,
                // instead of failing only this step.
                mLoginFlow.onAbort(mLoginFlow.getActivity().getString(R.string.error_connection_unavailable));
            }
        });
    }

    /**
     * Logs in with the confirmed candidate. When that account has Facebook attached, it also runs
     * a Facebook login and stores the resulting credentials before reporting success.
     */
    private <T extends Activity & OnActivityResultObservable> void performAutologin(final AutologinGetResponse response) {
        AutologinController.login(response, new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                if(response.hasFacebook()) {
                    FacebookHelper.getInstance().login(mLoginFlow.getActivity(), new Authentication.OnAuthenticationSuccessListener() {
                        @Override
                        public void onAuthenticationSuccess(Authentication.Credentials credentials) {
                            UserController.setCredentials(credentials, new UserController.UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    AutologinLoginStep.this.onSuccess();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage, String techMessage) {
                                    AutologinLoginStep.this.onFailure();
                                }
                            }, null);
                        }
                    }, new Authentication.OnAuthenticationFailureListener() {
                        // A failed or cancelled Facebook login still ends the step in success,
                        // because the account login above has already completed. Only a rejected
                        // credential update turns this branch into a failure.
                        @Override
                        public void onAuthenticationFailure(String why) {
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
            public void onFailure(int errorCode, String errorMessage) {
                AutologinLoginStep.this.onFailure();
                mLoginFlow.hideSpinner();
            }
        });
    }

    @Override
    protected void onSuccess() {
        // Tags the registration event as a returning autologin before the base class finishes the
        // step, so every success path, with or without Facebook, reports the same type.
        flowEvent.type = "autologin";
        flowEvent.isNew = false;
        super.onSuccess();
    }
}
