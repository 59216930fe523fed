/*
 * Shared base for the login screens. When its view is created, it first tries to resume a stored
 * user through UserController. If no login starts, it asks AutologinController for a candidate
 * account and offers that account in a confirm dialog. Subclasses set action and attach the
 * protected click listeners, and login results mostly come back through loginHandler: success
 * leads to navigateToHome and failure to onError. navigateToHome logs a success event whose name
 * and method depend on guest mode and action, then opens the tutorial or home screen.
 */
package com.renvifen.core.modules.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.login.validators.UsernameValidator;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.push.PushController;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Connectivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.opens.OpensManager;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.login.AutologinController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.AutologinGetResponse;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Subclasses must set action before a login succeeds, because navigateToHome reads it. If action
 * is still null and guest mode is off, the login is logged as a plain login success with method
 * email.
 */
public abstract class BaseLoginFragment extends BaseFragment {
    private static final String TAG = BaseLoginFragment.class.getCanonicalName();

    /**
     * invalidForm shows nothing for this value, or for any code other than 1, 2 and 3.
     */
    protected static final int VALID_INPUT = 0;

    protected enum Action { LOGIN, REGISTER, LOGIN_FB }
    /**
     * Read and possibly rewritten by navigateToHome: REGISTER becomes LOGIN when UserController
     * reports a found user.
     */
    protected Action action;
    protected FacebookHelper facebookHelper;

    private String email;
    private String facebookId = null;

    /**
     * Together with recordLoginShown, logs the one-second event only if the screen stays up that
     * long. The pending run is removed in onDestroyView and navigateToHome.
     */
    private Handler analyticsHandler = new Handler();
    private Runnable recordLoginShown = new Runnable() {
        @Override
        public void run() {
            Application.getAnalytics().log(Analytics.LOGIN_show_login_1s);
        }
    };

    /**
     * One listener shared by every login route: stored-user login, the username prompt, autologin,
     * and the Facebook path (through its wrappers). Success hides the spinner and leaves the
     * screen; failure hides it and routes the code to onError. Cancel does nothing, so a spinner
     * shown earlier stays until onPause.
     */
    protected UserController.LoginListener loginHandler = new UserController.LoginListener() {
        @Override
        public void onSuccess(LoginResponse loginResponse) {
            hideSpinner();
            OpensManager.open(true);

            prefs = Preferences.getInstance();

            navigateToHome();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailure(int error, String message) {
            hideSpinner();
            onError(error, message);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears the static flag before any login here. Otherwise a value left by an earlier
        // screen could turn a REGISTER into a LOGIN in navigateToHome.
        UserController.userFound = false;
        facebookHelper = new FacebookHelper();
        log(Analytics.LOGIN_show_login);
        log(Analytics.APP_install);
        // Delay is 1000 ms, matching the one-second event name the runnable logs.
        analyticsHandler.postDelayed(recordLoginShown, 1000);

        // A false return means no stored-user login was started (the Facebook path reads it the
        // same way). Only then is autologin tried. Autologin failures are ignored, so the screen
        // stays for manual login.
        if (!UserController.login(loginHandler)) {
            // If there is no current user, check for autologin eligibility
            AutologinController.attemptAutologin(new AutologinController.AutologinListener() {
                @Override
                public void onCandidateAvailable(AutologinGetResponse getResponse) {
                    // promptAutologin itself checks that the fragment still has an activity before
                    // building the dialog.
                    promptAutologin(getResponse);
                }

                @Override
                public void onSuccess() {
                    hideSpinner();
                }

                @Override
                public void onFailure(int code, String message) {}
            });
        }
    }

    /**
     * Handle an error from any login or user-create action.
     */
    protected void onError(int error, final String message) {

        // Every error is logged at debug level, even ones dropped by the checks below.
        GameContext.getInstance().log().d(TAG, "Error " + error + ": " + message);
        final int status = error;
        final Params data = new Params().put("type", error);

        // No dialog is built for a detached or finishing activity.
        if (getActivity() == null || getActivity().isFinishing()) return;

        // While offline, a connectivity toast replaces all code-specific handling, including the
        // create-error analytics.
        if (!Connectivity.isConnected()) {
            SafeToast.show(R.string.connection_unavailable, Toast.LENGTH_SHORT);
            return;
        }

        // The switch builds dialogs, so it is posted to the UI thread whatever thread onError was
        // called from.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    // Code -500 is dropped with no message or event.
                    case -500:
                        break;
                    // Codes 2001, 2002 and 4001 each show a fixed string and log
                    // LOGIN_create_error with type set to the code. For example, onError(2002, m)
                    // while online shows email_in_use and logs type 2002, ignoring m.
                    case 2001:
                        log(Analytics.LOGIN_create_error, data);
                        alert(getString(R.string.username_in_use));
                        break;
                    case 2002:
                        alert(getString(R.string.email_in_use));
                        log(Analytics.LOGIN_create_error, data);
                        break;
                    case 4001:
                        alert(getString(R.string.invalid_login));
                        log(Analytics.LOGIN_create_error, data);
                        break;
                    // 4003 asks for a username. A valid name then creates an account with the
                    // Facebook credentials.
                    case 4003:
                        prompt(getString(R.string.prompt_username));
                        log(Analytics.LOGIN_create_error, data);
                        break;
                    // -1000 shows the caller's own text. The Facebook paths use it for their
                    // failure messages.
                    case -1000:
                        alert(message);
                        break;
                    default:
                        // Other codes reach only the error log; the user sees nothing.
                        GameContext.getInstance().log().e(TAG, "onError called with unexpected status: " + status);
                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps a spinner from staying on screen after the fragment leaves the foreground.
        hideSpinner();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending one-second event so it is never logged once the view is gone.
        analyticsHandler.removeCallbacks(recordLoginShown);
        super.onDestroyView();
    }

    @Override
    public void onNewIntent(Intent intent) {}

    /**
     * Shows a form error appropriate to a given erorr code.
     */
    protected void invalidForm(int errorReason) {
        // Codes 1, 2 and 3 map to the username, email and password messages; other values show
        // nothing.
        switch (errorReason) {
            case 1:
                alert(getString(R.string.invalid_username));
                break;
            case 2:
                alert(getString(R.string.invalid_email));
                break;
            case 3:
                alert(getString(R.string.invalid_password));
                break;
        }
    }

    /**
     * Display a popup explaining the terms of service - usually by loading a web page
     */
    protected final View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Application.getAnalytics().log(Analytics.LOGIN_terms);
            // Each click builds a new web dialog with JavaScript on, shown through the activity's
            // support fragment manager.
            WebViewDialog dialog = WebViewDialog.newInstance(Config.TERMS_AND_CONDITIONS_URL);
            dialog.setJavaScriptEnabled(true);
            dialog.show(getActivity().getSupportFragmentManager(), "terms_view");
        }
    };

    /**
     * Display a popup showing our privacy policy - usually by loading a web page
     */
    protected final View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Application.getAnalytics().log(Analytics.LOGIN_privacy);
            WebViewDialog dialog = WebViewDialog.newInstance(Config.PRIVACY_URL);
            dialog.setJavaScriptEnabled(true);
            dialog.show(getActivity().getSupportFragmentManager(), "privacy_view");
        }
    };

    // Display the forgot password dialog
    protected final View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the terms and privacy dialogs, this one is shown through the fragment's own
            // manager and logs no analytics event.
            WebViewDialog dialog = WebViewDialog.newInstance("https://www.gamestudio.example/forgotpassword");
            dialog.setJavaScriptEnabled(true);
            dialog.show(getFragmentManager(), "forgot_password");
        }
    };

    // Authenticate the user via Facebook
    protected final View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log(Analytics.LOGIN_fb_click);
            // Three outcomes follow. Success starts a login with the new credentials, failure goes
            // to onError as a -1000 message, and cancel only logs the decline.
            facebookHelper.login(
                    getActivity(),
                    new Authentication.OnAuthenticationSuccessListener() {
                        @Override
                        public void onAuthenticationSuccess(final Authentication.Credentials credentials) {
                            log(Analytics.LOGIN_fb_accept);
                            UserController.LoginListener loginAttempt = new UserController.LoginListener() {
                                @Override
                                public void onSuccess(LoginResponse loginResponse) {
                                    // Reuses the shared handler, so a Facebook login ends the same
                                    // way as any other.
                                    loginHandler.onSuccess(loginResponse);
                                }

                                @Override
                                public void onCancel() {}

                                @Override
                                public void onFailure(int error, final String message) {
                                    // Create a new account using Facebook auth
                                    if (error == 4003) {
                                        UserController.LoginListener loginListenerCreateUser = new UserController.LoginListener() {
                                            @Override
                                            public void onSuccess(LoginResponse loginResponse) { loginHandler.onSuccess(loginResponse); }

                                            @Override
                                            public void onCancel() {}

                                            @Override
                                            public void onFailure(int error, String message) { hideSpinner(); onError(error, message); }
                                        };
                                        UserController.createUserWithAutogeneratedName(credentials, loginListenerCreateUser);
                                    } else {
                                        hideSpinner();
                                        BaseLoginFragment.this.onError(error, message);
                                    }
                                }
                            };

                            // Assumes UserController.login now uses the Facebook credentials just
                            // obtained.
                            boolean commenced = UserController.login(loginAttempt);

                            if (!commenced) {
                                // When no login could start, a -1000 failure is reported through
                                // the same wrapper, so onError shows the
                                // facebook_login_failed_try_again text. The spinner is shown only
                                // when a login is actually under way.
                                loginAttempt.onFailure(-1000, Application.getContext().getString(R.string.facebook_login_failed_try_again));
                            } else {
                                // Show spinner if successful
                                showSpinner();
                            }
                        }
                    },
                    new Authentication.OnAuthenticationFailureListener() {
                        @Override
                        public void onAuthenticationFailure(final String message) {
                            // The failure text from the authentication helper is shown as-is in an
                            // alert, unless the device is offline.
                            BaseLoginFragment.this.onError(-1000, message);
                            log(Analytics.LOGIN_fb_error);
                        }
                    },
                    new Authentication.OnAuthenticationCancelledListener() {
                        @Override
                        public void onAuthenticationCancelled() {
                            log(Analytics.LOGIN_fb_decline);
                        }
                    }
            );
        }
    };

    /**
     * Navigates to the appropriate main screen, based on whether this is a tutorial game for new users, or the main screen for the game.
     */
    private void navigateToHome() {
        // Stops the pending one-second event, since the screen is being left.
        analyticsHandler.removeCallbacks(recordLoginShown);
        PushController.start();

        Preferences preferences = Preferences.getInstance();

        String method;
        // Guest mode wins over action. For example, a guest with action LOGIN_FB still logs method
        // guest. Otherwise LOGIN_FB gives facebook, and any other action, including null, gives
        // email.
        if (preferences.isGuestMode()) {
            method = "guest";
        } else {
            if (action == Action.LOGIN_FB) {
                method = "facebook";
            } else {
                method = "email";
            }
        }
        // A registration that ended on an existing user is counted as a login. This changes the
        // action field for the rest of this fragment's life.
        if (action == Action.REGISTER && UserController.userFound) {
            action = Action.LOGIN;
        }
        // Facebook logins always count as account creations here, whether or not the account
        // already existed.
        if (action == Action.REGISTER || action == Action.LOGIN_FB) {
            log(Analytics.LOGIN_create_success, new Params().put("Method", method));
        } else {
            Date date = new Date();
            // The timestamp has no zone suffix, so setting UTC keeps it independent of the device
            // zone.
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            String S_date = time.format(date);
            log(Analytics.LOGIN_login_success, new Params().put("Method", method).put("Date", S_date));
        }

        // Opens the home activity and finishes this one. getCheckedActivity throws
        // FragmentException when there is no activity, and that case is ignored.
        Runnable goHome = new Runnable() {
            @Override
            public void run() {
                Intents.Builder home = new Intents.Builder("home.VIEW");
                Intent homeIntent = home.toIntent();
                startActivity(homeIntent, true);

                // Finish current login activity off now that we've moved to home screen
                try {
                    getCheckedActivity().finish();
                } catch (FragmentException e) {
                    // Ignore. Nothing to do.
                }
            }
        };
        // For DICE, the tutorial opens until the FinishedTutorial preference is true (it defaults
        // to false when unset), and home otherwise. Other games hand goHome to FlowManager at this
        // injection point along with the activity.
        if (Config.GAME == Enums.Games.DICE) {
            if (!Preferences.getBoolean("FinishedTutorial", false)) {
                Intents.Builder tutorial = new Intents.Builder("tutorial.VIEW");
                startActivity(tutorial.toIntent());
                // This branch uses getActivity directly, without the checked finish that goHome
                // uses.
                getActivity().finish();
            } else {
                goHome.run();
            }
        } else {
            FlowManager.execute(Flow.InjectionPoint.BaseLoginFragmentNavigateToHome, goHome, getActivity());
        }
    }

    /**
     * Show an alert with the given message.
     */
    private void alert(String message) {
        // The dialog cannot be dismissed by back or outside taps, only by OK, which just closes
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Prompt user for username.  Log them in if an acceptable username is provided.
     */
    private void prompt(String message) {
        // Each invalid entry opens a new prompt with the invalid_username text in place of the
        // first message, so the prompt repeats until a valid name or cancel. A valid name shows
        // the spinner and creates the user with the Facebook credentials, reporting to
        // loginHandler.
        final EditText input = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setView(input)
                .setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String username = input.getText().toString();
                        if (new UsernameValidator().isValid(username)) {
                            showSpinner();
                            UserController.createUser(facebookHelper.getCredentials(), username, BaseLoginFragment.this.loginHandler);
                        } else {
                            prompt(Application.getContext().getString(R.string.invalid_username));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    private void promptAutologin(final AutologinGetResponse getResponse) {
        // The prompt event is logged even when the fragment has no activity and no dialog appears.
        Application.getAnalytics().log(Analytics.LOGIN_autologin_prompt);
        final Activity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(Application.getContext().getString(R.string.autologin_confirm_x_name, getResponse.getName()));
            // Accepting shows the autologin spinner text and logs in with the candidate through
            // loginHandler. Declining does nothing, leaving manual login.
            alert.setPositiveButton(R.string.autologin_confirm_button_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showSpinner(Application.getContext().getString(R.string.autologin_logging_in));
                    AutologinController.login(getResponse, loginHandler);
                    Application.getAnalytics().log(Analytics.LOGIN_autologin_accept);
                }
            });
            alert.setNegativeButton(R.string.autologin_confirm_button_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            alert.show();
        }
    }
}
