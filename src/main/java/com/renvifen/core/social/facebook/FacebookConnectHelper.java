/*
 * Runs a Facebook login through an external helper, then checks whether the credentials match an
 * existing account or a new one, and reports the result to an OnConnectListener. A spinner is
 * shown before login and hidden on every path that ends. For an existing account the user is asked
 * whether to switch: switching equips social items and reports onConnect, while declining logs out
 * of Facebook. For a new user the credentials are attached to the current account. Failure, cancel
 * and error paths call onCancel, and log a failed-connect event when a context is given.
 */
package com.renvifen.core.social.facebook;

import android.app.Activity;

import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;

public class FacebookConnectHelper {

    private Activity activity;
    private FacebookConnectHelper.OnConnectListener listener;

    public interface OnConnectListener {
        void onConnect();

        void onCancel();
    }

    /**
     * The bound asks for an Activity that is also an OnActivityResultObservable, because the login
     * call receives it. The new instance is not kept; the callbacks registered in the constructor
     * capture what they need. A null fbConnectContext skips the failed-connect events and always
     * logs the upsale event.
     */
    public static <T extends Activity & OnActivityResultObservable> void connect(final T activity, OnConnectListener listener, Enums.FbConnectContext fbConnectContext) {
        new FacebookConnectHelper(activity, listener, fbConnectContext);
    }

    private <T extends Activity & OnActivityResultObservable> FacebookConnectHelper(final T activity, OnConnectListener listener, final Enums.FbConnectContext fbConnectContext) {
        this.activity = activity;
        this.listener = listener;

        // Every ending path hides the spinner. onUserIsNew hides it before updateCredentials and
        // then again in both of that call's callbacks.
        SpinnerHelper.showSpinner(activity);
        FacebookHelper.getInstance().login(activity, new Authentication.OnAuthenticationSuccessListener() {
            @Override
            public void onAuthenticationSuccess(final Authentication.Credentials credentials) {
                // Logged as soon as authentication succeeds, before the account check, so
                // fbConnected is set even when the user later declines or the update fails.
                logConnectAnalytics(credentials);
                UserController.checkExistingUser(credentials, new UserController.ExistingUserListener() {
                    @Override
                    public void onUserAlreadyExists(final SessionCreateResponse sessionCreateResponse) {
                        SpinnerHelper.hideSpinner();
                        UserController.promptSwitchAccount(activity, new UserController.AccountSwitchDialogListener() {
                            @Override
                            public void onSwitch() {
                                UserController.switchAccount(credentials, sessionCreateResponse, fbConnectContext);
                                VanityItemManager.getInstance().equipSocialItems(activity);
                                listener.onConnect();
                            }

                            @Override
                            public void onDecline() {
                                // Declining ends the Facebook session before reporting the cancel,
                                // so the current account stays as it was.
                                FacebookHelper.getInstance().logout();
                                listener.onCancel();
                                launchUpsalePrompt(fbConnectContext);
                                if (fbConnectContext != null)
                                    Application.getAnalytics().log(new DiceEvents.ConnectToFacebook(fbConnectContext, false, null, 0));
                            }
                        });
                    }

                    @Override
                    public void onUserIsNew() {
                        SpinnerHelper.hideSpinner();
                        UserController.updateCredentials(credentials,
                                new UserController.UpdateListener() {
                                    @Override
                                    public void onSuccess() {
                                        SpinnerHelper.hideSpinner();
                                        VanityItemManager.getInstance().equipSocialItems(activity);
                                        listener.onConnect();
                                    }

                                    @Override
                                    public void onError(int responseCode, String message, String suggestedMessage) {
                                        SpinnerHelper.hideSpinner();
                                        listener.onCancel();
                                        new PopupDialogBuilder(activity).errorDialog().withMessageLine1(message).show();
                                        if (fbConnectContext != null)
                                            Application.getAnalytics().log(new DiceEvents.ConnectToFacebook(fbConnectContext, false, null, 0));
                                    }
                                }, fbConnectContext);
                    }

                    @Override
                    public void onError() {
                        SpinnerHelper.hideSpinner();
                        listener.onCancel();
                        launchUpsalePrompt(fbConnectContext);
                        if (fbConnectContext != null)
                            Application.getAnalytics().log(new DiceEvents.ConnectToFacebook(fbConnectContext, false, null, 0));
                    }
                });
            }

        }, new Authentication.OnAuthenticationFailureListener() {
            @Override
            public void onAuthenticationFailure(String message) {
                SpinnerHelper.hideSpinner();
                listener.onCancel();
                launchUpsalePrompt(fbConnectContext);
                if (fbConnectContext != null)
                    Application.getAnalytics().log(new DiceEvents.ConnectToFacebook(fbConnectContext, false, null, 0));
            }
        }, new Authentication.OnAuthenticationCancelledListener() {
            @Override
            public void onAuthenticationCancelled() {
                SpinnerHelper.hideSpinner();
                listener.onCancel();
                launchUpsalePrompt(fbConnectContext);
                if (fbConnectContext != null)
                    Application.getAnalytics().log(new DiceEvents.ConnectToFacebook(fbConnectContext, false, null, 0));
            }
        });
    }

    /**
     * Splits the name at its last space-separated word. For example, "a b c" gives the last name
     * "c" and the first name "a b". A one-word name gives that word as the last name and an empty
     * first name.
     */
    private void logConnectAnalytics(Authentication.Credentials credentials) {
        StandardEvents.Connect connectEvent = new StandardEvents.Connect();
        connectEvent.connection = "Facebook";
        connectEvent.id = credentials.getUserId();
        connectEvent.email = credentials.getEmail();
        connectEvent.setGender(credentials.getGender());

        String name = credentials.getName();
        if (name != null) {
            // last word is the last name, everything before it the first name
            String[] nameparts = name.split(" ");
            String lname = nameparts[nameparts.length-1];
            String fname = name.substring(0,name.length()-lname.length()).trim();
            connectEvent.firstName = fname;
            connectEvent.lastName = lname;
        }

        Application.getAnalytics().setProperty(SuperProperties.fbConnected, true);
        Application.getAnalytics().log(connectEvent);
    }

    private void launchUpsalePrompt(Enums.FbConnectContext fbConnectContext) {
        // A null context counts as not coming from the interstitial click, so the upsale event is
        // logged.
        if ((fbConnectContext == null) || !fbConnectContext.equals(Enums.FbConnectContext.FB_INTERSTITIAL_PROMPT_CLICKED)) {
            Application.getAnalytics().log(new LeanPlumEvents.FacebookUpsalePrompt());
        }
    }

}
