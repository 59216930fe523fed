/*
 * Builds two chained AlertDialogs for email sign-up. The email prompt saves the address and sends
 * a user update; if the server answers that the email is already registered, it opens the password
 * prompt for the same address. Both prompts re-show a fresh copy of themselves when the input
 * fails validation. Each builder is returned unshown, so the caller must call show().
 */
package com.renvifen.core.modules.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.login.validators.UserValidator;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.widgets.WebViewDialog;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

public class LoginDialogs {
	private static final String TAG = LoginDialogs.class.getCanonicalName();

	/**
	 * Returns a builder for a dialog that asks for an email and attaches it to the current user's
	 * account.
	 */
	public static AlertDialog.Builder getEmailPrompt(final FragmentActivity activity, final UserController.LoginListener listener, final DialogListener dialogListener) {
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		input.setHint(R.string.email);
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.set_your_email_address)
				.setView(input)
				.setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						final String email = input.getText().toString();

						if (UserValidator.isValidEmail(email)) {
							dialogListener.showSpinner();

							// The email is stored in Preferences before the update is sent, so it
							// stays saved even if the update fails.
							Preferences.set("Email", email);
							// The update targets the user id already stored in Preferences.
							UserUpdateRequest update = new UserUpdateRequest(Preferences.getInstance().getUserId());
							update.setEmail(email);
							UserController.updateUser(update, new UserController.UpdateListener() {
								@Override
								public void onSuccess() {
									Toast.makeText(Application.getContext(), R.string.connected, Toast.LENGTH_SHORT).show();
									listener.onSuccess(null);
								}

								@Override
								public void onError(int errorCode, String message) {
									// 2002: the email is already registered
									if (errorCode == 2002) {
										getPasswordPrompt(activity, email, listener, dialogListener).show();
									} else {
										listener.onFailure(errorCode, message);
									}
								}
							});
						} else {
							Toast.makeText(Application.getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
							// Pressing the button closes the dialog, so a new prompt is built and
							// shown to let the user try again.
							getEmailPrompt(activity, listener, dialogListener).show();
						}
					}
				});
	}

	/**
	 * Returns a builder for a dialog that logs in to an existing account for the given email, with
	 * options to back out or to reset the password.
	 */
	public static AlertDialog.Builder getPasswordPrompt(final FragmentActivity activity, final String email, final UserController.LoginListener listener, final DialogListener dialogListener) {
		final EditText input = new EditText(activity);
		// The password variation is combined with TYPE_CLASS_TEXT because a variation has no
		// effect without its class; NO_SUGGESTIONS keeps the password out of keyboard suggestions.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		input.setHint(R.string.password);
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.prompt_password_existing_email)
				.setView(input)
				.setPositiveButton(R.string.prompt_password_login, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						String password = input.getText().toString();

						if (UserValidator.isValidPassword(password)) {
							if (dialogListener != null) {
								dialogListener.showSpinner();
							}

							// The password and email are written to Preferences before login is
							// called, and the login call itself takes no credentials.
							Preferences.set("Password", password);
							Preferences.set("Email", email);
							SpinnerHelper.showSpinner(activity);
							// The wrapper passes on success and failure but drops onCancel.
							UserController.login(new UserController.LoginListener() {
								@Override
								public void onSuccess(LoginResponse result) {
									listener.onSuccess(result);
								}

								@Override
								public void onCancel() {
								}

								@Override
								public void onFailure(int errorCode, String message) {
									listener.onFailure(errorCode, message);
								}
							});
						} else {
							Toast.makeText(Application.getContext(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
							getPasswordPrompt(activity, email, listener, dialogListener).show();
						}
					}
				})
				.setNegativeButton(R.string.prompt_password_not_me, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The "not me" choice reports a cancel to the caller's listener.
						listener.onCancel();
					}
				})
				.setNeutralButton(R.string.prompt_password_retrieve_password, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Opens the forgot-password page with the email URI-encoded into its query
						// string, so characters such as '+' or '@' survive.
						WebViewDialog dialog = WebViewDialog.newInstance("https://www.gamestudio.example/forgotpassword?email=" + Uri.encode(email));
						dialog.setJavaScriptEnabled(true);
						dialog.show(activity.getSupportFragmentManager(), "forgot_password");
					}
				});
	}

	/**
	 * Lets the dialogs ask the hosting screen to show its progress spinner once a valid entry is
	 * submitted.
	 */
	public interface DialogListener {
		public void showSpinner();
	}

}
