/*
 * Builds the account and game settings screen from a preference XML, attaches a listener to each
 * entry, and keeps the shown account values in step with the server. Name, email and password
 * edits are checked locally and then sent through UserController. A successful name or email
 * change triggers fetchUserData, whose response handler saves the returned user into Preferences
 * and redraws the summaries, the enabled states and the avatar. One shared ProgressDialog is shown
 * for each request and hidden by the matching handler. A picked picture comes back through
 * onActivityResult, where it is decoded, shrunk when large, compressed and uploaded. An
 * inventory-change broadcast refreshes the currency summary and removes the remove-ads entry.
 */
package com.renvifen.core.modules.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.login.ConnectDialogActivity;
import com.renvifen.core.login.validators.UserValidator;
import com.renvifen.core.login.validators.UsernameValidator;
import com.renvifen.core.modules.settings.api.UserGetRequest;
import com.renvifen.core.modules.settings.api.UserSetPictureRequest;
import com.renvifen.core.modules.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.OnActivityResultObservable;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringUtils;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.UserGetResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Preference-based settings screen that also implements OnActivityResultObservable, so other
 * components can register callbacks keyed by an int code and have them dispatched from
 * onActivityResult.
 */
public class SettingsActivity extends PreferenceActivity implements OnActivityResultObservable {
    private static final String TAG = SettingsActivity.class.getCanonicalName();

    /**
     * Request code for the gallery pick; onActivityResult matches it against requestCode.
     */
    protected static final int SELECT_IMAGE = 10;

    /**
     * Used as the request code when launching ConnectDialogActivity; onActivityResult compares it
     * with the returned resultCode argument.
     */
    public static final int CONNECT = 20;

    private Preference picture;
    private UpdatableEditTextPreference usernamePref;
    private UpdatableEditTextPreference passwordPref;
    private UpdatableEditTextPreference emailPref;
    /**
     * Snapshot of the stored user values; it is reassigned from Preferences.getInstance() after
     * each fetch and in refreshPreferences, so the getters read the latest saved values.
     */
    private Preferences preferences;
    private ImageView avatar;
    private Preference connectPreference;
    private Preference currencyPreference;
    /**
     * One dialog instance is reused by every request: showSpinner shows it, hideSpinner hides it,
     * and onPause dismisses it.
     */
    private ProgressDialog spinner;
    private GenericPurchasingManager manager;
    /**
     * Byte ceiling that getThumbnailIfNeeded compares with the estimated decode size plus the
     * allocated native heap; reaching it selects the sampled decode.
     */
    private long maxNativeHeap;
    private Handler handler = new Handler();
    /**
     * Maps a code to the listener given to registerOnActivityResultListener; registering the same
     * code again replaces the earlier listener.
     */
    private Map<Integer, BaseActivity.OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, BaseActivity.OnActivityResultListener>();

    LocalBroadcastManager mLocalBroadcastManager;
    BroadcastReceiver mReceiver;

    /**
     * Handles the result of the user fetch started by fetchUserData. The anonymous TypeToken
     * subclass keeps the generic APIResponse<UserGetResponse> type at runtime, so the JSON can be
     * parsed into it despite type erasure.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler = new TypedAsyncHttpResponseHandler<UserGetResponse>(
        new TypeToken<APIResponse<UserGetResponse>>() {
        })
    {
        @Override
        public void onSuccess(APIResponse<UserGetResponse> content) {
            hideSpinner();
            UserGetResponse user = content.getData();

            // Pull latest data from new user object and save to preferences
            Preferences.set(SettingsActivity.this, user);
            // The user is stored first and the snapshot is read again afterwards, so the getters
            // below return the new values and not the ones cached before the fetch.
            preferences = Preferences.getInstance(); // call using latest values

            cacheOrDisplayAvatar();

            InventoryLineItem item = InventoryManager.getInstance().getCommodity(Config.CURRENCY.getCommodityId());
            // A missing currency line item counts as a quantity of zero.
            int quantity = (item == null) ? 0 : item.getQuantity();
            currencyPreference.setSummary(getString(R.string.prefs_currency_description, quantity));

            usernamePref.setText(preferences.getName());
            // This replaces the summary set in onCreate with a different string resource, now
            // filled from the server name.
            usernamePref.setSummary(getString(R.string.settings_playing_as_x, usernamePref.getText()));

            emailPref.setText(preferences.getEmail());
            emailPref.update();

            // Guest mode and the presence of an email may have changed with the new user, so the
            // enabled states are worked out again.
            refreshPreferences();
        }
    };

    /**
     * Runs when the name dialog is confirmed; it sends only a changed, valid name and lets the
     * server response update the field.
     */
    private Preference.OnPreferenceChangeListener usernameListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object username) {
            String name = usernamePref.getText();

            String newname = (String) username;

            // A null current name makes any entered value count as a change; an unchanged name
            // sends nothing and shows no alert.
            if (name == null || !name.equals(newname)) {
                if (!new UsernameValidator().isValid(newname)) {
                    alert(getString(R.string.invalid_username));
                } else {
                    Bundle userData = new Bundle();
                    userData.putString("Name", newname);

                    UserUpdateRequest request = new UserUpdateRequest(preferences.getUserId());
                    request.setName(newname);
                    // usernameEmailHandler hides the spinner and, on success, fetches the user
                    // again, so the new name appears only after the server round trip.
                    UserController.updateUser(request, usernameEmailHandler);

                    showSpinner();
                }
            }
            // Returning false stops the preference from saving the typed value itself; the field
            // is written only by userResponseHandler.
            return false;
        }
    };

    private Preference.OnPreferenceChangeListener emailListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object email) {
            String oldEmail = "";
            if (emailPref.getText() != null) {
                oldEmail = emailPref.getText();
            }

            String newEmail = (String) email;

            if (!oldEmail.equals(newEmail)) {
                if (!UserValidator.isValidEmail(newEmail)) {
                    alert(getString(R.string.invalid_email));
                } else {
                    UserUpdateRequest request = new UserUpdateRequest(preferences.getUserId());
                    request.setEmail(newEmail);
                    showSpinner();
                    UserController.updateUser(request, usernameEmailHandler);
                }
            }

            // As with the name, the shown email changes only after the refetch that follows a
            // successful update.
            return false;
        }
    };

    /**
     * A valid password opens a second dialog for repeat entry; changePassword runs only when both
     * entries match exactly.
     */
    private Preference.OnPreferenceChangeListener passwordListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object password) {
            final String newPassword = (String) password;

            if (!UserValidator.isValidPassword(newPassword)) {
                alert(getString(R.string.invalid_password));
            } else {
                final EditText passwordRepeat = new EditText(SettingsActivity.this);
                passwordRepeat.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // The transformation method masks the typed characters on screen in this dialog
                // field.
                passwordRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());

                new AlertDialog.Builder(SettingsActivity.this)
                    .setMessage(getString(R.string.reenter_password))
                    .setView(passwordRepeat)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String newPassword2 = passwordRepeat.getText().toString();

                            // newPassword is the value from the preference dialog and newPassword2
                            // is the repeat; a mismatch shows an alert and sends nothing.
                            if (newPassword.equals(newPassword2)) {
                                changePassword(newPassword);
                            } else {
                                alert(getString(R.string.password_mismatch));
                            }

                            // The keyboard is closed on both OK and Cancel, because the repeat
                            // field may still hold focus when the dialog closes.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordRepeat.getWindowToken(), 0);
                        }
                    })
                    .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordRepeat.getWindowToken(), 0);
                        }
                    })
                    .show();
            }
            // Returning false keeps the entered password out of the preference's stored value.
            return false;
        }
    };

    /**
     * Logs a store-shown analytics event with source "settings", then opens the store through its
     * intent action.
     */
    private Preference.OnPreferenceClickListener bonusRollsListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Application.getAnalytics().log(Analytics.STORE_shown, new Params().put("source", "settings"));
            Intents.Builder storeIntent = new Intents.Builder("store.VIEW");
            startActivity(storeIntent.toIntent());
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return false;
        }
    };

    private Preference.OnPreferenceClickListener blockedUserListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intents.Builder blockedUsersIntent = new Intents.Builder("blockedUsers.VIEW");
            startActivity(blockedUsersIntent.toIntent());
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
    };

    private Preference.OnPreferenceClickListener testPromoListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intents.Builder testPromoIntent = new Intents.Builder("testPromo.VIEW");
            startActivity(testPromoIntent.toIntent());
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
    };

    private Preference.OnPreferenceClickListener adConfigListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intents.Builder testPromoIntent = new Intents.Builder("adConfig.VIEW");
            startActivity(testPromoIntent.toIntent());
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
    };

    /**
     * Opens the system picker on the internal images content URI; the chosen image returns to
     * onActivityResult under SELECT_IMAGE.
     */
    private Preference.OnPreferenceClickListener pictureListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);

            startActivityForResult(intent, SELECT_IMAGE);
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return false;
        }
    };

    /**
     * Shared by the name and email updates; on success it fetches the whole user again instead of
     * patching the local fields.
     */
    private UserController.UpdateListener usernameEmailHandler = new UserController.UpdateListener() {
        @Override
        public void onSuccess() {
            hideSpinner();
            fetchUserData();
        }

        @Override
        public void onError(int status, String error) {
            hideSpinner();
            showError(error);
        }
    };

    /**
     * On success it only hides the spinner, because nothing shown on this screen comes from the
     * password.
     */
    private UserController.UpdateListener passwordHandler = new UserController.UpdateListener() {
        @Override
        public void onSuccess() {
            hideSpinner();
        }

        @Override
        public void onError(int status, String error) {
            hideSpinner();
            showError(error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinner = new ProgressDialog(this);

        manager = GenericPurchasingManager.getDefaultPurchasingManager();
        // The purchasing manager is bound to this activity here and released in onDestroy.
        manager.initialize(SettingsActivity.this, SettingsActivity.this, new DefaultPurchasingListener());

        addPreferencesFromResource(R.xml.settings);
        preferences = Preferences.getInstance();

        // The casts require the settings XML to declare these keys as UpdatableEditTextPreference;
        // a missing key gives null and the listener calls that follow would fail.
        usernamePref = (UpdatableEditTextPreference) findPreference("Name");
        emailPref = (UpdatableEditTextPreference) findPreference("Email");
        passwordPref = (UpdatableEditTextPreference) findPreference("Password");

        usernamePref.setOnPreferenceChangeListener(usernameListener);
        emailPref.setOnPreferenceChangeListener(emailListener);
        passwordPref.setOnPreferenceChangeListener(passwordListener);

        // The first summary comes from the locally stored text until the fetch response replaces
        // it.
        usernamePref.setSummary(Application.getContext().getString(R.string.currently_playing_as, usernamePref.getText()));

        // Connect account
        connectPreference = findPreference("Connect");
        connectPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, ConnectDialogActivity.class);

                // The result comes back through onActivityResult.
                startActivityForResult(intent, CONNECT);

                return true;
            }
        });

        PreferenceCategory gameCategory = (PreferenceCategory) findPreference("gamesettings");

        Preference version = findPreference("version");
        // In test mode the summary has the form "name - version : code (package)"; otherwise the
        // package part is left out.
        if ("test".equals(Config.MODE)) {
            version.setSummary(String.format("%s - %s : %s (%s)", Config.GAME_NAME, Config.VERSION,
                Config.VERSION_CODE, Config.PACKAGE_NAME));
        } else {
            version.setSummary(String.format("%s - %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE));
        }

        // BEGIN restore purchases button
        Preference restorePurchases = findPreference("restorePurchases");
        // The restore entry is kept only for the GoogleCheckout store; for every other store it is
        // removed and gets no listener.
        if (Config.STORE != Config.WBStore.GoogleCheckout) {
            gameCategory.removePreference(restorePurchases);
        } else {
            restorePurchases.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The source is set before the restore starts, so the resulting purchase
                    // events carry the restore context.
                    manager.setSource(Enums.IapContext.RESTORE_PURCHASE);
                    manager.restorePurchases();
                    return true;
                }
            });
        }
        // END restore purchases button

        Preference reset = findPreference("resetPreference");
        Preference sendLogs = findPreference("sendLogs");
        Preference clearLogs = findPreference("clearLogs");
        Preference testing = findPreference("testMode");
        Preference testPromo = findPreference("testPromo");
        testPromo.setOnPreferenceClickListener(testPromoListener);
        Preference adConfig = findPreference("adConfig");
        adConfig.setOnPreferenceClickListener(adConfigListener);
        Preference noAds = findPreference("noAdsPreference");

        // Hide the no ads preference if they have that commodity
        InventoryLineItem item = InventoryManager.getInstance().getCommodityForKey("NoAds");
        // The entry is removed only when the NoAds commodity has a positive quantity; a missing
        // item or a quantity of zero keeps it visible.
        if (item != null && item.getQuantity() > 0) {
            gameCategory.removePreference(noAds);
        }
        noAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String removeAdsSku = AdController.removeAds(SettingsActivity.this);
                // AdController.removeAds may return null, and a purchase is started only for a
                // non-null SKU.
                if (removeAdsSku != null) {
                    SettingsActivity.this.manager.purchase(new StoreCommodity(removeAdsSku));
                }
                return false;
            }
        });

        // Outside test mode all six debug entries are removed; testPromo and adConfig already had
        // listeners attached above, while the other four get theirs only in the else branch.
        if (!"test".equals(Config.MODE)) {
            gameCategory.removePreference(testing);
            gameCategory.removePreference(reset);
            gameCategory.removePreference(testPromo);
            gameCategory.removePreference(adConfig);
            gameCategory.removePreference(sendLogs);
            gameCategory.removePreference(clearLogs);
        } else {
            testing.setDefaultValue(Preferences.getBoolean("testMode"));
            testing.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The order matters: the old flag is read, then preferences and tables are
                    // wiped, and only then is the toggled flag written, so the reset cannot erase
                    // it. Killing the process afterwards makes the app start again from the
                    // cleared state.
                    boolean wasTestMode = Preferences.getBoolean("testMode");
                    Preferences.resetPreferences(false, false);
                    Application.getHelper().resetTables();
                    Preferences.set("testMode", !wasTestMode); // toggle it after everything else is cleared
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return false; // boolean should be ignored once we kill the process
                }
            });
            sendLogs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    // The log file is Download/logs.txt on external storage, attached as a stream;
                    // the body holds the version code and game name separated by a newline.
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt"));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, Config.GAME + " logs");
                    intent.putExtra(Intent.EXTRA_TEXT, StringUtils.join(new String[] { Config.VERSION_CODE,
                        Config.GAME.name() }, "\n"));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);//  Using the download logs folder
                    startActivity(Intent.createChooser(intent, "Send logs by email"));
                    return true;
                }
            });

            File logs = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
            // The size is read once when the screen is built; File.length returns 0 when the file
            // does not exist, giving "0 bytes".
            clearLogs.setSummary("" + logs.length() + " bytes");
            clearLogs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    RandomAccessFile logFile = null;
                    try {
                        File logs = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
                        // Mode "rw" creates the file when it is missing, and setLength(0)
                        // truncates it in place rather than deleting it.
                        logFile = new RandomAccessFile(logs, "rw");
                        logFile.setLength(0);
                        p.setSummary("0 bytes");
                    } catch (IOException e) {
                        Log.e(TAG, "logs not cleared", e);
                    } finally {
                        // Closing in finally releases the file handle even when truncation failed;
                        // an error while closing is only logged.
                        try {
                            if (logFile != null) {
                                logFile.close();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "logs not cleared", e);
                        }
                    }
                    return true;
                }
            });

            reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clears the tables and preferences but, unlike the test-mode toggle, keeps
                    // the process running.
                    Application.getHelper().resetTables();
                    Preferences.resetPreferences(false);
                    return true;
                }
            });
        }

        currencyPreference = findPreference("currencyPreference");
        item = InventoryManager.getInstance().getCommodity(Config.CURRENCY.getCommodityId());
        int quantity = (item == null) ? 0 : item.getQuantity();
        // The title is the currency name for a count of 100, capitalised only when it is all
        // lowercase: "coins" becomes "Coins", while "cOins" is left as it is because it differs
        // from its lowercase form.
        String title = Config.CURRENCY.getName(100);
        if (title.equals(title.toLowerCase())) {
            title = title.substring(0, 1).toUpperCase() + title.substring(1);
        }
        currencyPreference.setTitle(title);
        currencyPreference.setSummary(getString(R.string.prefs_currency_description, quantity));
        currencyPreference.setOnPreferenceClickListener(bonusRollsListener);

        picture = findPreference("picture");
        picture.setOnPreferenceClickListener(pictureListener);

        Preference blockedUsers = findPreference("blockedUsers");
        blockedUsers.setOnPreferenceClickListener(blockedUserListener);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvifen.core.inventory.INVENTORY_CHANGE_EVENT");
        // On each inventory change the currency summary is recomputed, and the remove-ads entry is
        // removed once NoAds is owned. Local broadcasts reach only this process, and the receiver
        // is unregistered in onDestroy.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                InventoryLineItem item = InventoryManager.getInstance().getCommodity(Config.CURRENCY.getCommodityId());
                int quantity = (item == null) ? 0 : item.getQuantity();
                currencyPreference.setSummary(getString(R.string.prefs_currency_description, quantity));
                InventoryLineItem noAdItem = InventoryManager.getInstance().getCommodityForKey("NoAds");
                if (noAdItem != null && noAdItem.getQuantity() > 0) {
                    hideAdsPreference();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);

        // refresh the preferences UI
        refreshPreferences();

        // now go ahead and fetch some user data from the API
        fetchUserData();
        // Shows the avatar from the stored URL straight away; the fetch response calls this again
        // with the new URL.
        cacheOrDisplayAvatar();
    }

    /**
     * Hiding and then dismissing the shared dialog means no dialog window stays attached while the
     * activity is not in front; showSpinner can show the same instance again later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideSpinner();
        if (spinner != null) {
            spinner.dismiss();
        }
    }

    /**
     * Returning from another screen, such as the connect dialog or the store, may change guest
     * mode or the avatar, so both are refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPreferences();
        cacheOrDisplayAvatar();
    }

    /**
     * The null checks cover a teardown that happens before onCreate assigned these fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocalBroadcastManager != null && mReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        if (manager != null) {
            manager.destroy();
        }
    }

    /**
     * The entry is looked up again each time; once it has been removed findPreference returns
     * null, so repeated inventory broadcasts do nothing more.
     */
    private void hideAdsPreference() {
        PreferenceCategory gameCategory = (PreferenceCategory) findPreference("gamesettings");
        Preference noAds = findPreference("noAdsPreference");
        if (noAds != null) {
            gameCategory.removePreference(noAds);
        }
    }

    /**
     * The view is looked up on each call, and the method returns without change when either the
     * medium URL or the userAvatar view is missing.
     */
    private void cacheOrDisplayAvatar() {
        avatar = (ImageView) findViewById(R.id.userAvatar);

        if (preferences.getMediumUrl() == null || avatar == null) {
            return;
        }

        Avatars.setAvatar(avatar, preferences.getMediumUrl());
    }

    /**
     * The snapshot is refreshed before reading the user id, so a changed account, for example
     * after connecting, is the one fetched; the response goes to userResponseHandler.
     */
    private void fetchUserData() {
        showSpinner();
        // call using latest values
        preferences = Preferences.getInstance();
        UserGetRequest request = new UserGetRequest(preferences.getUserId());
        APIAsyncClient.run(request.toAPIRequest(), userResponseHandler);

    }

    /**
     * Unlike the name and email changes, the result goes to passwordHandler, which does not
     * refetch the user.
     */
    private void changePassword(String newPassword) {
        Bundle userData = new Bundle();
        userData.putString("Password", newPassword);

        UserUpdateRequest request = new UserUpdateRequest(preferences.getUserId());
        request.setPassword(newPassword);

        showSpinner();
        UserController.updateUser(request, passwordHandler);
    }

    /**
     * The alert cannot be cancelled, so it closes only through its OK button.
     */
    private void alert(String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert).setCancelable(false).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse animation mirrors the push-right-in and push-left-out transition used when
        // screens are opened from here.
        overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
    }

    /**
     * Dispatch order: a SELECT_IMAGE request is handled first by requestCode; otherwise a
     * resultCode equal to CONNECT refetches the user; otherwise a listener registered under that
     * resultCode is called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = intent.getData();
                try {
                    final Bitmap image = getThumbnailIfNeeded(selectedImage);
                    // A null result means the image bounds could not be read or the decode failed,
                    // so the user is asked to choose another picture.
                    if (image == null) {
                        Toast.makeText(SettingsActivity.this, R.string.invalid_picture_choose_another,
                            Toast.LENGTH_SHORT).show();
                    } else {
                        // The bitmap is written to a temporary JPEG at quality 100, and the stream
                        // is closed in finally even when compression throws.
                        final File f = File.createTempFile("wb_", ".jpg");
                        FileOutputStream out;
                        out = new FileOutputStream(f);
                        try {
                            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        } finally {
                            out.close();
                        }

                        UserSetPictureRequest request = new UserSetPictureRequest(preferences.getUserId(), f);
                        showSpinner();
                        Toast.makeText(SettingsActivity.this, R.string.uploading_picture, Toast.LENGTH_SHORT).show();
                        // On both success and failure the temp file is deleted and the spinner
                        // hidden; on success the local bitmap is shown at once without a refetch.
                        APIAsyncClient.run(request.toAPIRequest(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String r) {
                                if (avatar != null) {
                                    avatar.setImageBitmap(image);
                                }
                                f.delete();
                                hideSpinner();
                            }

                            @Override
                            public void onFailure(Throwable e, String errorResponse) {
                                f.delete();
                                hideSpinner();
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    Toast.makeText(SettingsActivity.this, R.string.invalid_picture_choose_another, Toast.LENGTH_SHORT)
                        .show();
                } catch (IOException e) {
                    Log.e(TAG, "picture not uploaded", e);
                    Toast.makeText(SettingsActivity.this, R.string.invalid_picture_choose_another, Toast.LENGTH_SHORT)
                        .show();
                }
            }
        } else if (resultCode == CONNECT) {
            // refetch the user
            fetchUserData();
        } else if (onActivityResultListeners.containsKey(resultCode)) {
            onActivityResultListeners.get(resultCode).onActivityResult(resultCode, intent);
        }
    }

    @Override
    public void registerOnActivityResultListener(int code, BaseActivity.OnActivityResultListener listener) {
        onActivityResultListeners.put(code, listener);
    }

    /**
     * For a guest, all four account fields are disabled and the connect entry stays. For a
     * signed-in user, the connect entry is removed from the account category, the fields are
     * enabled, and email stays disabled when none is stored. Removing an entry that is already
     * gone returns false and changes nothing.
     */
    private void refreshPreferences() {
        preferences = Preferences.getInstance();
        if (preferences.isGuestMode()) {
            emailPref.setEnabled(false);
            picture.setEnabled(false);
            usernamePref.setEnabled(false);
            passwordPref.setEnabled(false);
        } else {
            PreferenceCategory accountSettings = (PreferenceCategory) findPreference("accountsettings");
            accountSettings.removePreference(connectPreference);
            emailPref.setEnabled(true);
            picture.setEnabled(true);
            usernamePref.setEnabled(true);
            passwordPref.setEnabled(true);
            if (preferences.getEmail() == null) {
                emailPref.setEnabled(false);
            }
        }
    }

    private void showSpinner() {
        // Nothing is shown while the activity is finishing, because its window is going away.
        if (!isFinishing()) {
            spinner.setMessage(Application.getContext().getString(R.string.loading));
            spinner.show();
        }
    }

    private void hideSpinner() {
        // hide keeps the dialog instance so showSpinner can reuse it.
        spinner.hide();
    }

    /**
     * A first pass decodes only the bounds, and a reported width or height of -1 means the stream
     * is not a decodable image, which gives null. The estimated decode size is then compared with
     * the allocated native heap plus a 2 MiB pad. At or over maxNativeHeap the image is decoded
     * with sampling; otherwise it is decoded at full size.
     */
    public Bitmap getThumbnailIfNeeded(Uri imageUri) throws IOException {
        final int THUMBNAIL_SIZE = 512;

        InputStream fis = getContentResolver().openInputStream(imageUri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(fis, null, onlyBoundsOptions);

        fis.close();

        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        // Three bytes per pixel: a 1000 by 800 image gives 800000 * 24 / 8 = 2,400,000 bytes.
        long sizeReqd = onlyBoundsOptions.outHeight * onlyBoundsOptions.outWidth * 24 / 8;
        long heapPad = 1024L * 1024L * 2L;
        long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
        if ((sizeReqd + allocNativeHeap + heapPad) >= maxNativeHeap) {
            int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;
            // The longer side is divided by 512 in integer arithmetic: 2000 pixels gives 3, which
            // getPowerOfTwoForSampleRatio turns into a sample size of 2, for about 1000 pixels.
            // Sides of 512 or less keep a ratio of 1.0.
            double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
            bitmapOptions.inDither = true;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            fis = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, bitmapOptions);
            fis.close();

            return bitmap;
        } else {
            fis = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The full-size decode uses the purgeable and input-shareable options, and no sample
            // size is set.
            opt.inInputShareable = true;
            opt.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opt);
            fis.close();

            return bitmap;
        }
    }

    /**
     * Returns the largest power of two that does not exceed floor(ratio): 3.0 gives 2 and 6.0
     * gives 4. A ratio below 1 gives 0, which is raised to 1 because inSampleSize must be at least
     * 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) {
            return 1;
        } else {
            return k;
        }
    }

    /**
     * Shows the error string passed by the update handlers as a short toast.
     */
    private void showError(final String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }
}
