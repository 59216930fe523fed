/*
 * Builds the email and password dialogs of the email login and checks their input before handing
 * it off. getEmailPrompt returns a builder whose register button or Enter key shows the caller's
 * spinner, validates the email and passes a valid address to EmailConnectHelper.connectWithEmail;
 * an invalid one shows a toast and a fresh prompt. getPasswordPrompt does the same for the
 * password, storing email and password in Preferences before calling UserController.login, and
 * adds a neutral button that opens a forgot-password page. Cancelling either dialog calls the
 * caller's listener's onCancel. The builders are returned unshown, so callers must call show.
 */
package com.renvifen.core.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.renvifen.core.Res;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.login.validators.UserValidator;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.widgets.AutoCompleteEmailTextView;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;

public class LoginDialogs {

    /**
     * Lets the caller show its progress spinner when a value is submitted.
     */
    public interface DialogListener {
        void showSpinner();
    }

    public static AlertDialog.Builder getEmailPrompt(final Activity activity, final EmailConnectHelper.OnConnectListener emailOnConnectListener, final DialogListener dialogListener) {
        // Typed as an email address for the keyboard and given a fixed id so the view can be
        // looked up inside the dialog.
        final AutoCompleteEmailTextView input = new AutoCompleteEmailTextView(activity, null, android.R.attr.editTextStyle);
        input.setId(R.id.email_address_input);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.email);

        return new AlertDialogBuilder(activity)
                .setMessage(R.string.flow_login_email_prompt_email_title)
                .setView(input)
                .setPositiveButton(R.string.register, new OnClickListener() {
                    // The text is read when the button is pressed, not when the dialog is built.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String email = input.getText().toString();
                        onEmailLoginClicked(activity, email, emailOnConnectListener, dialogListener);
                    }
                })
                .setNegativeButton(R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emailOnConnectListener.onCancel();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Enter submits the same way as the register button and dismisses the
                        // dialog itself, since a key listener does not close it; returning true
                        // stops further handling of the key.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            final String email = input.getText().toString();
                            onEmailLoginClicked(activity, email, emailOnConnectListener, dialogListener);
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back press or touching outside reports the same as the cancel button.
                        emailOnConnectListener.onCancel();
                    }
                });
    }

    private static void onEmailLoginClicked(final Activity activity, final String email, final EmailConnectHelper.OnConnectListener emailOnConnectListener, final DialogListener dialogListener) {
        // The spinner is shown before validation, so it is already up when an invalid address
        // reopens the prompt.
        dialogListener.showSpinner();
        if (UserValidator.isValidEmail(email)) {
            EmailConnectHelper.connectWithEmail(activity, email, emailOnConnectListener);

        } else {
            SafeToast.show(R.string.error_invalid_email, Toast.LENGTH_SHORT);
            // A new dialog is built and shown with the same listeners, so the user retries until
            // the address is valid or they cancel; nothing limits the number of retries.
            LoginDialogs.getEmailPrompt(activity, emailOnConnectListener, dialogListener).show();
        }
    }

    public static AlertDialog.Builder getPasswordPrompt(final Activity activity, final String email, final UserController.LoginListener listener, final DialogListener dialogListener) {
        final EditText input = new EditText(activity);
        // The password variation masks the text, and the no-suggestions flag asks the keyboard not
        // to offer suggestions.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setId(R.id.email_password_input);
        input.setHint(R.string.password);

        return new AlertDialogBuilder(activity)
                .setMessage(Res.phrase(R.string.flow_login_email_prompt_password_title).put("email", email).format())
                .setView(input)
                .setPositiveButton(R.string.flow_login_email_prompt_password_positive,
                        new OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String password = input.getText().toString();
                                onPasswordClicked(email, password, activity, listener, dialogListener);
                            }
                        }
                )
                .setNegativeButton(R.string.flow_login_email_prompt_password_negative,
                        new OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                listener.onCancel();
                            }
                        }
                )
                .setNeutralButton(R.string.flow_login_email_prompt_password_neutral, new OnClickListener() {
                    @Override
                    @SuppressLint("SetJavaScriptEnabled")
                    public void onClick(DialogInterface dialog, int which) {
                        // The email is URL-encoded into the page's query so characters such as +
                        // or @ reach it unchanged.
                        final String url = "https://www.game-studio.example/forgotpassword?email=" + Uri.encode(email);
                        WebViewDialog webViewDialog = WebViewDialog.newInstance(url);
                        webViewDialog.setJavaScriptEnabled(true);
                        webViewDialog.setListener(new WebViewDialog.WebViewDialogListener() {
                            @Override
                            public void onClose(WebViewDialog dialog) {
                                // Closing the page reports a login failure with a fixed code and a
                                // retry message, so the listener treats it as a failed attempt and
                                // not as a cancel.
                                listener.onFailure(9090, activity.getString(R.string.forgot_password_retry_message));
                            }

                            @Override
                            public boolean onNavigateUrl(WebViewDialog dialog, String urlString) {
                                return false;
                            }
                        });

                        // Only a FragmentActivity has the support fragment manager the dialog
                        // needs; other activities open the page in an external viewer through
                        // ACTION_VIEW, and the dialog with its onClose listener goes unused.
                        if (FragmentActivity.class.isInstance(activity)) {
                            webViewDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "forgot_password");
                        } else {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Enter submits like the positive button and closes the dialog itself;
                        // returning true consumes the key.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            final String password = input.getText().toString();
                            onPasswordClicked(email, password, activity, listener, dialogListener);
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back press or touching outside reports the same as the negative button.
                        listener.onCancel();
                    }
                });
    }

    private static void onPasswordClicked(final String email, final String password, final Activity activity, UserController.LoginListener loginListener, final DialogListener dialogListener) {
        // An invalid password never shows the spinner; a valid one shows it only when a
        // DialogListener was given, because this path allows null.
        if (UserValidator.isValidPassword(password)) {
            if (dialogListener != null) {
                dialogListener.showSpinner();
            }
            // login takes no credentials as arguments; email and password are written to
            // Preferences just before it is called.
            Preferences.set("Password", password);
            Preferences.set("Email", email);

            com.renvifen.jarcore.login.UserController.login(loginListener);

            return;
        }
        SafeToast.show(R.string.error_invalid_password, Toast.LENGTH_SHORT);
        // Same retry loop as the email prompt: a new password dialog is built for the same email
        // and listeners.
        LoginDialogs.getPasswordPrompt(activity, email, loginListener, dialogListener).show();
    }
}
