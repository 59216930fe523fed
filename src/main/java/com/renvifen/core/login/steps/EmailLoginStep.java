/*
 * Signs in with an email and password taken from the step arguments and reports the outcome to the
 * login flow. execute stores the event and both values, shows a spinner the user can cancel, and
 * calls EmailConnectHelper. Each of the helper's three callbacks hides the spinner before ending
 * the step.
 */
package com.renvifen.core.login.steps;

import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.login.EmailConnectHelper;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.events.StandardEvents;

public class EmailLoginStep extends LoginStep {

    private String mEmail;

    private String mPassword;
    private StandardEvents.Registration flowEvent;

    public EmailLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle arguments, StandardEvents.Registration flowEvent) {
        this.flowEvent = flowEvent;
        mLoginFlow.showCancelableSpinner();

        // The keys "email" and "password" are read from the arguments; a missing key yields null,
        // which is passed to the helper as it is.
        mEmail = arguments.getString("email");
        mPassword = arguments.getString("password");

        connectWithEmail();
    }

    private void connectWithEmail() {
        EmailConnectHelper.connectWithEmail(
                mLoginFlow.getActivity(),
                mEmail,
                mPassword,
                new EmailConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        mLoginFlow.hideSpinner();
                        // A successful email login marks the analytics user as no longer a guest.
                        Application.getAnalytics().setProperty(SuperProperties.isGuest, false);

                        flowEvent.type = "email";
                        flowEvent.isNew = false;
                        EmailLoginStep.this.onSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        mLoginFlow.hideSpinner();
                        Bundle bundle = new Bundle();
                        // The helper's error code goes to the flow under "failure_error_code",
                        // while a cancel below fails the step with no bundle at all.
                        bundle.putInt("failure_error_code", errorCode);
                        EmailLoginStep.this.onFailure(bundle);
                    }

                    @Override
                    public void onCancel() {
                        mLoginFlow.hideSpinner();
                        EmailLoginStep.this.onFailure();
                    }
                }
        );
    }
}
