/*
 * Signs the user in with an email address. If the identity controller knows a most-used address, a
 * confirmation dialog offers it. Otherwise, or if the user declines, the user is prompted for an
 * address. Either way, a successful connection records the email type and the new-user flag on the
 * flow's registration event before the step reports success. Cancelling a connection fails the
 * step.
 */
package com.renvifen.core.login.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.EmailConnectHelper;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;

public class EmailAccountCreationLoginStep extends LoginStep {

    private String mEmail;
    /**
     * This is the event passed to execute, stored so that the asynchronous connect callbacks can
     * fill in its type and isNew fields.
     */
    private StandardEvents.Registration flowEvent;

    public EmailAccountCreationLoginStep(LoginFlow flow) {
        super(flow);
    }

    @Override
    public void execute(Bundle params, StandardEvents.Registration flowEvent) {
        this.flowEvent = flowEvent;

        // The spinner shown here is hidden in both callbacks of connectWithEmail.
        mLoginFlow.showCancelableSpinner();
        mEmail = IdentityController.getInstance().getMostUsedEmailAddress();
        if (mEmail != null) { //a most used email address is known, offer it
            showAccountCreationConfirmationDialog();
        } else {
            promptForEmail();
        }
    }

    private void connectWithEmail() {
        EmailConnectHelper.connectWithEmail(mLoginFlow.getActivity(), mEmail, new EmailConnectHelper.OnConnectListener() {

            @Override
            public void onConnect(EmailConnectHelper.UserType type) {
                mLoginFlow.hideSpinner();
                Application.getAnalytics().setProperty(SuperProperties.isGuest, false);
                flowEvent.type = "email";
                flowEvent.isNew = (type == EmailConnectHelper.UserType.NEW_USER);

                // New users are asked for a username, with the stored name as the default. The
                // step succeeds whether they save one or cancel, so declining a username never
                // fails the login.
                if (type == EmailConnectHelper.UserType.NEW_USER) {
                    UserController.promptUsername(mLoginFlow.getActivity(),
                            Application.getContext().getString(R.string.flow_login_prompt_username),
                            Preferences.getInstance().getName(), new UserController.UpdateUsernameListener() {
                                @Override
                                public void onSuccess() {
                                    EmailAccountCreationLoginStep.this.onSuccess();
                                }

                                @Override
                                public void onCancel() {
                                    EmailAccountCreationLoginStep.this.onSuccess();
                                }
                            });
                } else {
                    EmailAccountCreationLoginStep.this.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                mLoginFlow.hideSpinner();
                EmailAccountCreationLoginStep.this.onFailure();
            }
        });
    }

    private void showAccountCreationConfirmationDialog() {
        final Activity activity = mLoginFlow.getActivity();
        // With no usable activity, a dialog can't be shown, so the step falls back to asking for
        // an email instead.
        if (activity == null || activity.isFinishing()) {
            promptForEmail();
            return;
        }
        // isDestroyed exists only from API 17 (Jelly Bean MR1), so the check is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            promptForEmail();
            return;
        }

        // The message is built from a phrase resource by putting the found address into its
        // "email" slot.
        AlertDialog.Builder dialog = new AlertDialogBuilder(activity)
                .setMessage(Res.phrase(R.string.flow_login_email_prompt_found_email_title)
                        .put("email", mEmail).format())
                .setPositiveButton(R.string.flow_login_email_prompt_found_email_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        connectWithEmail();
                    }

                })
                .setNegativeButton(R.string.flow_login_email_prompt_found_email_negative, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        promptForEmail();
                    }

                })
                .setCancelable(false);
        dialog.show();
    }

    private void promptForEmail() {
        EmailConnectHelper.connectAndPromptForEmail(mLoginFlow.getActivity(), new EmailConnectHelper.OnConnectListener() {

            @Override
            public void onConnect(EmailConnectHelper.UserType type) {
                // Unlike connectWithEmail, this path sets only the event's type and isNew fields
                // before reporting success.
                flowEvent.type = "email";
                flowEvent.isNew = (type == EmailConnectHelper.UserType.NEW_USER);
                EmailAccountCreationLoginStep.this.onSuccess();
            }

            @Override
            public void onCancel() {
                EmailAccountCreationLoginStep.this.onFailure();
            }
        });
    }
}
