/*
 * Connects the player to an email and password, either by updating a logged-in account or by
 * logging in with the new credentials, and reports the outcome through OnConnectListener. The
 * static connectWithEmail creates a helper and starts connect, and from there control moves
 * through server callbacks and dialogs. An email already on another account offers a switch, and
 * switching logs in with the new credentials. Credential errors loop through a password prompt
 * back into switchUser. New credentials are written to Preferences before each login, and failure
 * or cancel paths restore the values captured when the helper was created.
 */
package com.renvifen.core.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.dialog.EditPopupDialogBuilder;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.login.validators.PasswordValidator;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

public class EmailConnectHelper {
    private Activity activity;
    private OnConnectListener listener;
    private Preferences prefs;
    /**
     * Field initialisers run before the constructor body, so these capture the stored credentials
     * as they were when the helper was built. They are the rollback values.
     */
    private String oldEmail = Preferences.getInstance().getEmail();
    private String oldPassword = Preferences.getInstance().getPassword();
    private String email;
    private String password;
    /**
     * Set once new credentials are written; only after that do the failure and cancel paths touch
     * Preferences.
     */
    private boolean credentialsChanged;

    /**
     * Receives the result of updating a logged-in account's email and password.
     */
    private final UserController.UpdateListener userUpdateListener = new UserController.UpdateListener() {
        @Override
        public void onSuccess() {
            SpinnerHelper.hideSpinner();
            promptUsernameOrFinish();
        }

        @Override
        public void onError(int errorCode, String message, String text) {
            switch(errorCode) {
                // the email already belongs to another account
                case 2002:
                    UserController.promptSwitchAccount(activity, new UserController.AccountSwitchDialogListener() {
                        @Override
                        public void onSwitch() {
                            switchUser();
                        }

                        @Override
                        public void onDecline() {
                            notifyListenerCancel();
                        }
                    });
                    break;
                default:
                    SpinnerHelper.hideSpinner();
                    notifyListenerFailure(errorCode, message);
                    break;
            }
        }
    };

    public static void connectWithEmail(Activity activity, String email, String password, OnConnectListener listener) {
        new EmailConnectHelper(activity, email, password, listener).connect();
    }

    public EmailConnectHelper(Activity activity, String email, String password, OnConnectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.email = email;
        this.password = password;
        this.prefs = Preferences.getInstance();
    }

    private void connect() {
        // Cancelling the spinner ends the attempt as a cancel, which also restores any saved
        // credentials.
        SpinnerHelper.showCancelableSpinner(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyListenerCancel();
            }
        });

        // A logged-in user keeps the same account and only has its email and password changed.
        // Otherwise the credentials are stored and used to log in.
        if(prefs.isLoggedIn()) {
            UserUpdateRequest request = new UserUpdateRequest(prefs.getUserId());
            request.setEmail(email);
            request.setPassword(password);
            UserController.updateUser(request, userUpdateListener, null);
        } else {
            login();
        }
    }

    private void login() {
        // Credentials are stored and marked for rollback before UserController.login is called,
        // which receives no credentials directly.
        saveNewCredentials();
        UserController.login(new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                notifyListenerSuccess();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                notifyListenerFailure(errorCode, message);
            }
        });
    }

    private void notifyListenerSuccess() {
        listener.onConnect();
    }

    /**
     * Failure and cancel both roll back the credentials before telling the listener; success keeps
     * the new ones.
     */
    private void notifyListenerFailure(int errorCode, String message) {
        revertToOldCredentials();
        listener.onFailure(errorCode, message);
    }

    private void notifyListenerCancel() {
        revertToOldCredentials();
        listener.onCancel();
    }

    private void revertToOldCredentials() {
        if(credentialsChanged) {
            Preferences.set(Preferences.PASSWORD, oldPassword);
            Preferences.set(Preferences.EMAIL, oldEmail);
        }
    }

    /**
     * Asks for the password again after a credential error. Confirming stores the input in
     * password and retries switchUser with the same email; cancelling ends the attempt as a
     * cancel.
     */
    private void promptPassword() {
        if (activity != null) {
            new EditPopupDialogBuilder(activity)
                    .withEditText1(Res.getString(R.string.forgot_password_retry_message), InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD, new PasswordValidator())
                    .hideNegativeButton()
                    .withTitle(R.string.password)
                    .withInvalidInputListener1(new EditPopupDialogBuilder.OnInvalidInputListener() {
                        @Override
                        public void onInvalidInput(Dialog dialog) {
                            // The warning is written into the dialog's second message view.
                            TextView warnings = (TextView)dialog.findViewById(R.id.message2);
                            warnings.setText(R.string.error_invalid_password);

                        }
                    })
                    .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is cast to the input wrapper from EditPopupDialogBuilder
                            // so the typed password can be read.
                            password = ((EditPopupDialogBuilder.DialogInterfaceInputWrapper) dialog).getInput();
                            dialog.dismiss();
                            switchUser();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            SpinnerHelper.hideSpinner();
                            notifyListenerCancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Replaces the current session with the account that owns the new email: the credentials are
     * saved and a fresh login follows.
     */
    private void switchUser() {
        SpinnerHelper.showCancelableSpinner(activity);
        saveNewCredentials();
        UserController.login(new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                SpinnerHelper.hideSpinner();
                promptUsernameOrFinish();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                SpinnerHelper.hideSpinner();

                // credential errors let the user retry the password
                if (errorCode == 4001 || errorCode == 401 || errorCode == 9090) {
                    // Closing the error dialog opens promptPassword, so the user can keep retrying
                    // until login succeeds or they cancel.
                    new PopupDialogBuilder(activity)
                            .errorDialog()
                            .withMessageLine1(errorMessage)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    promptPassword();
                                }
                            })
                            .show();

                } else {
                    notifyListenerCancel();
                }
            }
        });
    }

    private void saveNewCredentials() {
        credentialsChanged = true;
        Preferences.set(Preferences.PASSWORD, password);
        Preferences.set(Preferences.EMAIL, email);
    }

    private void promptUsernameOrFinish() {
        // Preferences is fetched again here, after the update or login has completed.
        prefs = Preferences.getInstance();
        if(prefs.isNameAutoGenerated()) {
            String name = prefs.getName();
            UserController.promptUsername(activity, name, new UserController.UpdateUsernameListener() {
                @Override
                public void onSuccess() {
                    SpinnerHelper.hideSpinner();
                    notifyListenerSuccess();
                }

                @Override
                public void onCancel() {
                    SpinnerHelper.hideSpinner();
                    notifyListenerSuccess();
                }
            });
        } else {
            SpinnerHelper.hideSpinner();
            listener.onConnect();
        }
    }

    /**
     * Callbacks for the end of an attempt. onFailure and onCancel are called after the credentials
     * have been rolled back.
     */
    public static interface OnConnectListener {
        public void onConnect();
        public void onFailure(int errorCode, String message);
        public void onCancel();
    }

}
