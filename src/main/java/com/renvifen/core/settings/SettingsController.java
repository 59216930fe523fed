/*
 * Backs a settings screen by supplying the preference change and click listeners that a
 * SettingsFragment attaches, reading stored settings from the default SharedPreferences, and
 * sending profile edits to the server through UserController. Name, email, password and
 * promoted-buddies edits each become a UserUpdateRequest, and a successful name or email update
 * reloads the profile through fetchUserData into a handler the caller provides. The controller
 * registers itself on the application event bus when it is built, so it receives Google sign-in
 * results, and it also holds the purchasing manager; destroy must be called to release both. A log
 * file under the external Download folder can be mailed or truncated.
 */
package com.renvifen.core.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.io.StringUtils;
import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.dialog.EditPopupDialogBuilder;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.login.GoogleAuthActivity;
import com.renvifen.core.login.validators.Validator;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.settings.api.UserGetRequest;
import com.renvifen.core.settings.facebook.FacebookAlbumsActivity;
import com.renvifen.core.settings.widgets.AvatarPreference;
import com.renvifen.core.settings.widgets.EditTextDialogPreference;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.UserGetResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * T must be both an Activity and an OnActivityResultObservable, so one object can start activities
 * and also report their results.
 */
public class SettingsController<T extends Activity & OnActivityResultObservable> {

    private static final String TAG = SettingsController.class.getCanonicalName();

    /**
     * The default purchasing manager, used to restore purchases and released in destroy.
     */
    private GenericPurchasingManager genericPurchasingManager;
    /**
     * Cached Preferences instance that getUserId and the avatar read; resetPreferences swaps it so
     * later reads see the instance from getInstance(true).
     */
    private Preferences preferences;
    private T mActivity;
    /**
     * Set only by the public constructor, after the delegated constructor has run.
     */
    private SettingsFragment mFragment;

    /**
     * Reports the outcome of a log-clearing attempt as a single boolean.
     */
    public interface SuccessFailureHandler {
        public void onSuccessOrFailure(boolean success);
    }

    /**
     * The activity is taken from getActivity at this moment and cast unchecked to T, so build the
     * controller while the fragment is attached.
     */
    public SettingsController(SettingsFragment fragment) {
        this((T)fragment.getActivity(), fragment);
        mFragment = fragment;
    }

    /**
     * Registering on the event bus here keeps the controller reachable from the bus until destroy
     * unregisters it.
     */
    private SettingsController(T activity, OnActivityResultObservable activityResultObservable) {
        mActivity = activity;
        genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        preferences = Preferences.getInstance();
        registerForEvents();
    }

    public void setClearLogFileSuccessFailureHandler(SuccessFailureHandler clearLogFileSuccessFailureHandler) {
        this.clearLogFileSuccessFailureHandler = clearLogFileSuccessFailureHandler;
    }

    /**
     * Call once the screen goes away; it releases the purchasing manager and stops event delivery
     * to onEvent.
     */
    public void destroy() {
        if(genericPurchasingManager != null) {
            genericPurchasingManager.destroy();
        }
        unregisterForEvents();
    }

    /**
     * fetchUserData calls this before it reads the user id, so the request uses the instance from
     * getInstance(true).
     */
    public void resetPreferences() {
        preferences = Preferences.getInstance(true);
    }

    /**
     * Draws only when a medium avatar URL is cached and the preference's image view exists;
     * otherwise the view is left unchanged.
     */
    public void cacheOrDisplayAvatar(AvatarPreference avatarPreference) {
        // display cached values
        if(preferences.getMediumUrl() != null && avatarPreference.getAvatarImageView() != null) {
            avatarPreference.getAvatarImageView().setImageDrawable(new AvatarDrawable.Builder(avatarPreference.getContext(), false)
                    .withAvatarImageUri(preferences.getMediumUrl())
                    .withPlayerId(preferences.getUserId())
                    .build());
        }
    }

    public long getUserId() {
        return preferences.getUserId();
    }

    /**
     * Reads the name straight from default SharedPreferences under the username key, and returns a
     * fixed fallback string when nothing is stored.
     */
    public String getName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return prefs.getString(Res.getString(R.string.settings_preference_key_username), "7of9");
    }

    public String getEmail() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return prefs.getString(Res.getString(R.string.settings_preference_key_email), "user@example.com");
    }

    /**
     * Static, so it can be called without a controller; like the two notification getters below,
     * it defaults to true, so an unset key counts as enabled.
     */
    public static boolean areGameplaySoundsEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return prefs.getBoolean(Res.getString(R.string.settings_preference_key_sounds), true);
    }

    public static boolean areNotificationsEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return prefs.getBoolean(Res.getString(R.string.settings_preference_key_notification), true);
    }

    public static boolean areNotificationSoundsEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return prefs.getBoolean(Res.getString(R.string.settings_preference_key_notification_sounds), true);
    }

    /**
     * Writes through Preferences.getInstance() rather than the cached preferences field.
     */
    public void setOpponentCustomDiceEnabled(boolean enabled) {
        Preferences.getInstance().setOpponentCustomDiceEnabled(enabled);
    }

    /**
     * The IAP context is set before the restore starts, so the restore runs under
     * RESTORE_PURCHASE.
     */
    public void restorePurchasesPressed() {
        genericPurchasingManager.setContext(Enums.IapContext.RESTORE_PURCHASE);
        genericPurchasingManager.restorePurchases();
    }

    public void sendLogFilePressed() {

        // The same file that clearLogFilePressed truncates: logs.txt in the Download folder of
        // external storage.
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt"));
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Config.GAME + " logs");
        emailIntent
                .putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        StringUtils.join(new String[] { Config.VERSION_CODE,
                                Config.GAME.name() }, "\n"));
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        // Wrapping the intent in a chooser lets the user pick the mail app.
        mActivity.startActivity(Intent.createChooser(emailIntent, Application.getContext().getString(R.string.send_logs_by_email)));
    }

    public void clearLogFilePressed(SuccessFailureHandler successFailureHandler) {
        File logFile = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
        RandomAccessFile randomAccessFile = null;

        try {
            // Mode "rw" creates the file when it is absent, so a missing log still ends as an
            // empty file and reports success.
            randomAccessFile = new RandomAccessFile(logFile, "rw");
            // Truncating to zero length empties the log and keeps the file in place.
            randomAccessFile.setLength(0);
            successFailureHandler.onSuccessOrFailure(true);
        } catch (IOException e) {
            Log.e(TAG, "logs not cleared", e);
            successFailureHandler.onSuccessOrFailure(false);
        } finally {
            // Close runs on both the success path and the failure path; a failed close is logged
            // and reported as false.
            try {
                if (randomAccessFile != null)
                    randomAccessFile.close();
            } catch (IOException e) {
                Log.e(TAG, "logs not cleared", e);
                successFailureHandler.onSuccessOrFailure(false);
            }
        }
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    public void fetchUserPhotos() {
        FacebookHelper facebookHelper = FacebookHelper.getInstance();
        // The albums screen opens at once when the user_photos permission is already granted;
        // otherwise it opens only after the permission upgrade succeeds.
        if(facebookHelper.hasPermission("user_photos")) {
            // Passes 10 to FacebookAlbumsActivity.start as given.
            FacebookAlbumsActivity.start(mActivity, 10);
        } else {
            facebookHelper.upgradePermissionsForPhotos(mActivity, new FacebookHelper.PermissionUpgradeListener() {
                @Override public void onPermissionsUpgraded() {
                    FacebookAlbumsActivity.start(mActivity, 10);
                }

                @Override public void onPermissionUpgradeError() {
                    // A failed upgrade only shows a short toast, and no albums screen opens.
                    SafeToast.showShort(R.string.could_not_get_photos_permissions);
                }
            });
        }
    }

    //region Click Listeners
    Preference.OnPreferenceChangeListener usernameListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The current name comes from SharedPreferences, so the comparison is against the last
            // stored value.
            String old = getName();
            String newStr = (String)newValue;
            // A null stored name counts as changed, so a request is always sent in that case.
            if (old == null || !old.equals(newStr)) {
                UserUpdateRequest request = new UserUpdateRequest(getUserId());
                request.setName(newStr);
                // EditTextDialogPreference gets its own listener so a server-suggested name can be
                // offered back in the popup.
                if (preference instanceof EditTextDialogPreference) {
                    final EditTextDialogPreference dialogPreference = (EditTextDialogPreference)preference;
                    UserController.updateUser(request, new UserController.UpdateListener() {
                        @Override public void onSuccess() {
                            SpinnerHelper.hideSpinner();
                            fetchUserData();
                        }

                        @Override
                        public void onError(int errorCode, String message, String suggestedName) {
                            SpinnerHelper.hideSpinner();
                            if (suggestedName != null) {
                                // On error with a suggestion, the popup is reopened holding the
                                // suggested name, and the error message is shown as well.
                                dialogPreference.showPopup("", suggestedName, true);
                            }
                            showError(message);
                        }
                    }, null);
                } else {
                    // Any other preference type uses the shared handler, which reloads the profile
                    // on success.
                    UserController.updateUser(request, usernameEmailHandler, null);
                }
                // The cancelable spinner is shown after the request is dispatched, and both
                // handlers hide it.
                SpinnerHelper.showCancelableSpinner(mActivity);
            }
            // Returning false stops the framework from storing newValue itself; on success,
            // fetchUserData reloads the profile instead.
            return false;
        }
    };

    Preference.OnPreferenceChangeListener emailListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String old = getEmail();
            // A null stored email is treated as empty, so an empty new value sends no request.
            if(old == null) {
                old = "";
            }
            String newStr = (String)newValue;
            if(!old.equals(newStr)) {
                UserUpdateRequest request = new UserUpdateRequest(getUserId());
                request.setEmail(newStr);
                // Here the spinner is shown before the request goes out.
                SpinnerHelper.showCancelableSpinner(mActivity);
                UserController.updateUser(request, usernameEmailHandler, null);
            }
            return false;
        }
    };

    Preference.OnPreferenceChangeListener passwordListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // A password change first asks the user to type the new password again in a popup, and
            // nothing is sent until the two match.
            final String newPassword = (String)newValue;

            new EditPopupDialogBuilder(mActivity)
                    .withTitle(R.string.flow_login_prompt_reenter_password)
                    .withEditText1(Res.getString(R.string.password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, new Validator<String>() {
                        @Override
                        public boolean isValid(String s) {
                            // The re-entered text must equal newPassword exactly; for example,
                            // typing "abc1" after "abc" fails, and the invalid-input listener
                            // runs.
                            return s.equals(newPassword);
                        }
                    })
                    .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed first, and then the request is sent.
                            changePassword(newPassword);
                        }
                    })
                    .withInvalidInputListener1(new EditPopupDialogBuilder.OnInvalidInputListener() {
                        @Override
                        public void onInvalidInput(Dialog dialog) {
                            // On a mismatch, the popup's message view is reused to show the
                            // mismatch text in place of its prompt.
                            TextView title = (TextView) dialog.findViewById(R.id.message);
                            title.setText(R.string.password_mismatch);
                        }
                    }).show();
            // Returning false keeps the new password out of SharedPreferences.
            return false;
        }
    };

    Preference.OnPreferenceChangeListener gameplaySoundsListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning true lets the framework store the value, which areGameplaySoundsEnabled
            // later reads under the same key; the two notification listeners below work the same
            // way.
            return true;
        }
    };

    Preference.OnPreferenceChangeListener notificationListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }
    };

    Preference.OnPreferenceChangeListener notificationSoundsListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }
    };

    Preference.OnPreferenceChangeListener opponentDiceListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // newValue is cast to Boolean, so this listener suits only a two-state preference.
            setOpponentCustomDiceEnabled((Boolean) newValue);
            return true;
        }
    };

    public Preference.OnPreferenceChangeListener promotedBuddiesListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The local flag is set first, and the server update follows.
            Preferences.getInstance().setPromotedBuddiesEnabledByUser((Boolean) newValue);


            // This spinner is not cancelable, unlike the one used for name and email edits.
            SpinnerHelper.showSpinner(mActivity);

            UserUpdateRequest request = new UserUpdateRequest(getUserId());
            request.setPromotedBuddiesEnabled((Boolean) newValue);
            UserController.updateUser(request, usernameEmailHandler, null);
            // Returning true stores the value at once, before the server answers; on success, the
            // shared handler reloads the profile.
            return true;
        }
    };

    Preference.OnPreferenceClickListener sendLogsListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            sendLogFilePressed();
            return true;
        }
    };

    Preference.OnPreferenceClickListener clearLogsListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Passes the handler set through setClearLogFileSuccessFailureHandler, so set that
            // handler before this preference can be clicked.
            clearLogFilePressed(clearLogFileSuccessFailureHandler);
            return true;
        }
    };

    Preference.OnPreferenceClickListener restorePurchasesListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            restorePurchasesPressed();
            return true;
        }
    };

    /**
     * Delivered through the event bus registration made in the constructor, after the
     * GoogleAuthActivity started by googlePlusListener signs in.
     */
    public void onEvent(GoogleAuthActivity.GoogleAuthSuccessEvent event) {
        Authentication.Credentials credentials = new Authentication.Credentials();
        credentials.setProvider(Authentication.Provider.Google);
        credentials.setToken(event.getGoogleAccessToken());
        credentials.setEmail(event.getEmail());
        // The Google credentials are saved locally before the token is sent to the server.
        Preferences.set(credentials);

        // The user id comes from the Preferences singleton rather than from the cached field.
        UserUpdateRequest updateRequest = new UserUpdateRequest(Preferences.getInstance().getUserId());
        updateRequest.setGoogleAccessToken(event.getGoogleAccessToken());
        UserController.updateUser(updateRequest, new UserController.UpdateListener() {
            @Override
            public void onSuccess() {
                // Only success gives feedback, as a short toast.
                SafeToast.show("Connected to Google!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(int errorCode, String message, String suggestedName) {
            }
        }, null);
    }

    Preference.OnPreferenceClickListener googlePlusListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String email = IdentityController.getInstance().getGoogleEmailAddress();
            // Without a Google account email on the device, a toast asks the user to add one and
            // no activity starts.
            if(email == null) {
                SafeToast.show(Application.getInstance().getString(R.string.settings_prompt_google_plus_add_account), Toast.LENGTH_SHORT);
            } else {
                Intent i = new Intent(mActivity, GoogleAuthActivity.class);
                // GoogleAuthActivity receives the account under the "email" extra.
                i.putExtra("email", email);
                mActivity.startActivity(i);
            }
            return false;
        }
    };

    Preference.OnPreferenceClickListener bonusRollsListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Opens the tabbed store on its first page, index 0.
            mActivity.startActivity(new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 0));
            // overridePendingTransition must follow startActivity so the slide animation applies
            // to this launch.
            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return false;
        }
    };

    Preference.OnPreferenceClickListener blockedUserListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intents.Builder builder = new Intents.Builder("blockedUsers.VIEW");
            mActivity.startActivity(builder.toIntent());
            mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }
    };

    Preference.OnPreferenceClickListener pictureListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            FacebookHelper facebookHelper = FacebookHelper.getInstance();
            // A user not yet signed in to Facebook connects first; photos are fetched only if the
            // connection succeeds, and a cancel does nothing.
            if(facebookHelper.isAuthenticated()) {
                fetchUserPhotos();
            } else {
                FacebookConnectHelper.connect(mActivity, new FacebookConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        fetchUserPhotos();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, null);
            }
            return false;
        }
    };

    Preference.OnPreferenceClickListener bridgeHarnessListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return true;
        }
    };
    //endregion Click Listeners

    //region User Preferences
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler;

    /**
     * fetchUserData passes this handler to APIAsyncClient, so set it before any profile reload.
     */
    public void setUserResponseHandler(TypedAsyncHttpResponseHandler<UserGetResponse> handler) {
        userResponseHandler = handler;
    }

    void fetchUserData() {
        SpinnerHelper.showCancelableSpinner(mActivity);
        // Preferences are reset before getUserId is read, so the request uses the instance from
        // getInstance(true).
        resetPreferences();
        UserGetRequest request = new UserGetRequest(getUserId());
        // The response goes to userResponseHandler, which is expected to hide the cancelable
        // spinner shown above.
        APIAsyncClient.run(request.toAPIRequest(), userResponseHandler);
    }

    /**
     * Shared by the email listener, the promoted-buddies listener and name edits from non-dialog
     * preferences; on success it hides the spinner and reloads the profile, and on error it shows
     * the message.
     */
    UserController.UpdateListener usernameEmailHandler = new UserController.UpdateListener() {
        @Override public void onSuccess() {
            SpinnerHelper.hideSpinner();
            fetchUserData();
        }

        @Override public void onError(int errorCode, String message, String suggestedName) {
            SpinnerHelper.hideSpinner();
            showError(message);
        }
    };

    /**
     * Unlike usernameEmailHandler, success here only hides the spinner and reloads nothing.
     */
    private UserController.UpdateListener passwordHandler = new UserController.UpdateListener() {
        @Override public void onSuccess() {
            SpinnerHelper.hideSpinner();
        }

        @Override public void onError(int errorCode, String message, String suggestedName) {
            SpinnerHelper.hideSpinner();
            showError(message);
        }
    };

    /**
     * Called only after the re-entered password matches; it shows a non-cancelable spinner while
     * the update runs.
     */
    private void changePassword(String newPassword) {
        UserUpdateRequest request = new UserUpdateRequest(getUserId());
        request.setPassword(newPassword);
        SpinnerHelper.showSpinner(mActivity);
        UserController.updateUser(request, passwordHandler, null);
    }

    /**
     * Shows the server's message in an error popup attached to the controller's activity.
     */
    private void showError(String errorText) {
        new PopupDialogBuilder(mActivity)
                .errorDialog()
                .withMessageLine1(errorText)
                .show();
    }

    /**
     * Set through setClearLogFileSuccessFailureHandler and passed to clearLogFilePressed by
     * clearLogsListener.
     */
    SuccessFailureHandler clearLogFileSuccessFailureHandler;
    //endregion User Preferences

}
