/*
 * Gives the user a session as a guest, reusing stored credentials when they exist. Otherwise it
 * creates a user on the server, marks analytics as guest, and tags the event as a new guest
 * registration. It then asks for a username before ending the step.
 */
package com.renvifen.core.login.steps;

import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.login.flow.LoginStep;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

public class GuestLoginStep extends LoginStep {
    public GuestLoginStep(LoginFlow loginFlow) {
        super(loginFlow);
    }

    @Override
    public void execute(Bundle arguments, final StandardEvents.Registration flowEvent) {
        mLoginFlow.showSpinner();
        // With credentials already saved, the step succeeds at once and leaves the registration
        // event untouched.
        if (Preferences.haveCredentials()) {
            mLoginFlow.hideSpinner();
            onSuccess();
        } else {
            UserController.createUser(new UserController.LoginListener() {
                @Override
                public void onSuccess(LoginResponse loginResponse) {
                    mLoginFlow.hideSpinner();
                    Application.getAnalytics().setProperty(SuperProperties.isGuest, true);

                    flowEvent.type = "guest";
                    flowEvent.isNew = true;
                    // The prompt starts from the name stored in Preferences. Saving and cancelling
                    // both end in success; only a saved name also logs the Facebook upsale event,
                    // right after completing.
                    UserController.promptUsername(mLoginFlow.getActivity(), Preferences.getInstance().getName(), new UserController.UpdateUsernameListener() {
                        @Override
                        public void onSuccess() {
                            GuestLoginStep.this.onSuccess();
                            Application.getAnalytics().log(new LeanPlumEvents.FacebookUpsalePrompt());
                        }

                        @Override
                        public void onCancel() {
                            GuestLoginStep.this.onSuccess();
                        }
                    });
                }

                @Override
                public void onFailure(int status, String message) {
                    // A failed user creation is the only path in this step that ends in failure.
                    mLoginFlow.hideSpinner();
                    GuestLoginStep.this.onFailure();
                }
            });
        }
    }
}
