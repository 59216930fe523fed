/*
 * Builds the settings screen from the settings XML, looks up each preference by key, and hands
 * most change and click handling to a SettingsController created in onViewCreated. Entries are
 * removed or enabled by build type, store, guest mode and downloaded asset size. The controller
 * fetches the user, and userResponseHandler stores it and refreshes summaries. onActivityResult
 * sends the avatar crop result to an upload, result code 20 to a re-fetch of the user, and other
 * codes to listeners registered by request code. The preference fields and the controller are set
 * in onViewCreated, and refreshPreferences, onResume and the handlers all depend on them.
 */
package com.renvifen.core.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydero.fontain.utils.FontViewUtils;
import com.google.gson.reflect.TypeToken;
import com.cydero.io.StringUtils;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.cydero.utils.network.ContentDownloader;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.AsyncHttpResponseHandler;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.InventoryUtils;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.OnAssetsCleanedListener;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.settings.api.UserSetPictureRequest;
import com.renvifen.core.settings.widgets.AvatarPreference;
import com.renvifen.core.settings.widgets.EditTextDialogPreference;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.EnvironmentSwitchEvent;
import com.renvifen.core.util.Host;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment implements OnActivityResultObservable {

    /**
     * Created in onViewCreated before any preference is wired, because the listeners handed to the
     * preferences are fields of this controller. It is destroyed in onDestroy.
     */
    private SettingsController settingsController;
    private AvatarPreference picture;
    private EditTextDialogPreference usernamePref;
    private EditTextDialogPreference emailPref;
    private EditTextDialogPreference passwordPref;
    private CheckBoxPreference gameplaySoundsPref;
    private CheckBoxPreference notificationPref;
    private CheckBoxPreference notificationSoundsPref;
    private CheckBoxPreference opponentDicePref;
    private CheckBoxPreference promotedBuddiesPref;
    private Preference currencyPreference;
    private Preference connectPreference;
    private Preference tosPreference;
    private Preference privacyPolicyPreference;
    private Preference bridgeGamePref;
    private Preference deleteDownloadedAssets;

    /**
     * Listeners keyed by request code, filled by registerOnActivityResultListener and consulted by
     * onActivityResult for codes other than the avatar code 10. A plain HashMap, so registering a
     * code again replaces the earlier listener.
     */
    private Map<Integer, OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, OnActivityResultListener>();

    /**
     * Receives the result of settingsController.fetchUserData(). Every outcome hides the spinner,
     * so a failed or erroring fetch does not leave it on screen.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler = new TypedAsyncHttpResponseHandler<UserGetResponse>(new TypeToken<APIResponse<UserGetResponse>>() {}) {
        @Override
        public void onSuccess(int statusCode, APIResponse<UserGetResponse> content) {
            SpinnerHelper.hideSpinner();

            UserGetResponse user = content.getData();
            // The user is stored first, because resetPreferences, the avatar display and
            // getName/getEmail read the stored values.
            Preferences.set(user);
            settingsController.resetPreferences();
            settingsController.cacheOrDisplayAvatar(picture);

            setCurrencyTextViewTextWithCurrencyQuantity();
            // The summaries are set only when both preferences have been looked up; otherwise only
            // the steps above run.
            if (usernamePref != null && emailPref != null) {
                String userName = settingsController.getName();
                String userEmail = settingsController.getEmail();
                usernamePref.setSummary(userName);
                emailPref.setSummary(userEmail);
                refreshPreferences();
            }
        }

        @Override
        public void onFailure(APIResponse<UserGetResponse> response) {
            SpinnerHelper.hideSpinner();
        }

        @Override
        public void onError(Throwable throwable) {
            SpinnerHelper.hideSpinner();
        }
    };

    /**
     * On a successful clear, shows zero bytes through the int_bytes string. clearLogs is assigned
     * only in the dev-build branch of onViewCreated.
     */
    private SettingsController.SuccessFailureHandler clearLogFileSuccessFailureHandler = new SettingsController.SuccessFailureHandler() {
        @Override
        public void onSuccessOrFailure(boolean success) {
            if (success) {
                clearLogs.setSummary(Application.getContext().getString(R.string.int_bytes, 0));
            }
        }
    };

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsController = new SettingsController(this);
        // Both handlers are attached before fetchUserData runs at the end of onViewCreated, so the
        // first response already reaches userResponseHandler.
        settingsController.setUserResponseHandler(userResponseHandler);
        settingsController.setClearLogFileSuccessFailureHandler(clearLogFileSuccessFailureHandler);

        // Must come before every findPreference call, since lookups only find preferences that
        // have been added to the screen.
        addPreferencesFromResource(R.xml.settings);

        // The casts depend on the widget types declared in the settings XML; a different type
        // there throws ClassCastException here.
        usernamePref = (EditTextDialogPreference) findPreference(Res.getString(R.string.settings_preference_key_username));
        emailPref = (EditTextDialogPreference) findPreference(Res.getString(R.string.settings_preference_key_email));
        passwordPref = (EditTextDialogPreference) findPreference(Res.getString(R.string.settings_preference_key_password));
        gameplaySoundsPref = (CheckBoxPreference) findPreference(Res.getString(R.string.settings_preference_key_sounds));
        notificationPref = (CheckBoxPreference) findPreference(Res.getString(R.string.settings_preference_key_notification));
        notificationSoundsPref = (CheckBoxPreference) findPreference(Res.getString(R.string.settings_preference_key_notification_sounds));
        opponentDicePref = (CheckBoxPreference) findPreference(Res.getString(R.string.settings_preference_key_opponent_dice));
        promotedBuddiesPref = (CheckBoxPreference) findPreference(Res.getString(R.string.settings_preference_key_promoted_buddies));
        bridgeGamePref = findPreference(Res.getString(R.string.settings_preference_key_toggle_bridge_harness));
        tosPreference = findPreference(Res.getString(R.string.settings_preference_key_tos));
        privacyPolicyPreference = findPreference(Res.getString(R.string.settings_preference_key_privacy_policy));

        usernamePref.setOnPreferenceChangeListener(settingsController.usernameListener);
        emailPref.setOnPreferenceChangeListener(settingsController.emailListener);
        passwordPref.setOnPreferenceChangeListener(settingsController.passwordListener);
        gameplaySoundsPref.setOnPreferenceChangeListener(settingsController.gameplaySoundsListener);
        notificationPref.setOnPreferenceChangeListener(settingsController.notificationListener);
        notificationSoundsPref.setOnPreferenceChangeListener(settingsController.notificationSoundsListener);
        opponentDicePref.setOnPreferenceChangeListener(settingsController.opponentDiceListener);
        promotedBuddiesPref.setOnPreferenceChangeListener(settingsController.promotedBuddiesListener);
        bridgeGamePref.setOnPreferenceClickListener(settingsController.bridgeHarnessListener);

        // Reflect the user's stored choice.
        promotedBuddiesPref.setChecked(Preferences.getInstance().isPromotedBuddiesEnabledByUser());


        connectPreference = findPreference(Res.getString(R.string.settings_preference_key_connect));
        final Activity activity = getActivity();
        // Starts the default login flow even if one would not normally start (forceStart). On
        // completion, the settings activity is finished and started again without animation, so
        // the screen is rebuilt for the new account state.
        connectPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LoginFlow.constructDefaultLoginFlow(activity, false, new LoginFlow.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        // Restart the settings activity
                        Intent settingsIntent = new Intents.Builder("settings.VIEW").toIntent();
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(settingsIntent);
                    }
                }).forceStart();
                return true;
            }
        });

        // Handle the case for a user that has no assets downloaded.
        PreferenceCategory settingsGroup = (PreferenceCategory) findPreference(Res.getString(R.string.settings_preference_key_game_settings));
        deleteDownloadedAssets = findPreference(Res.getString(R.string.settings_preference_key_delete_downloaded_assets));
        // The size is checked once, when the view is created. With no downloaded assets the entry
        // is removed from the game settings group. The field still holds the preference, so
        // refreshPreferences can set its summary without a null check.
        if (ContentDownloader.getDownloadedAssetsSize(activity) > 0) {
            deleteDownloadedAssets.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    // After the user confirms and the assets are deleted, the toast is shown and
                    // refreshPreferences recomputes the size summary.
                    InventoryUtils.promptToCleanAllDownloads(getActivity(), new OnAssetsCleanedListener() {
                        @Override public void onAssetsCleaned() {
                            SafeToast.show(R.string.settings_prompt_delete_downloaded_assets_toast, Toast.LENGTH_SHORT);
                            refreshPreferences();
                        }
                    });
                    return true;
                }
            });
        } else {
            settingsGroup.removePreference(deleteDownloadedAssets);
        }

        Preference versionPref = findPreference(Res.getString(R.string.settings_preference_key_version));
        // Dev builds also show the package name: the summary has the form "name - version : code
        // (package)", and other builds use "name - version (code)".
        if (Config.isDevBuild()) {
            versionPref.setSummary(String.format("%s - %s : %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE, Config.PACKAGE_NAME));
        } else {
            versionPref.setSummary(String.format("%s - %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE));
        }

        Preference restorePurch = findPreference(Res.getString(R.string.settings_preference_key_restore_purchases));
        // Only show this on Google Checkout devices.
        if (Config.STORE != Enums.Store.GoogleCheckout) {
            settingsGroup.removePreference(restorePurch);
        } else {
            restorePurch.setOnPreferenceClickListener(settingsController.restorePurchasesListener);
        }

        // Debug options only in dev builds
        if (!Config.isDevBuild()) {
            // Outside dev builds the whole debug category is removed from the root screen, so none
            // of the listeners in the else branch are attached.
            PreferenceCategory debugOptionCategory = (PreferenceCategory) findPreference(Res.getString(R.string.settings_preference_key_debug_options));
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(Res.getString(R.string.settings_preference_key_screen));
            preferenceScreen.removePreference(debugOptionCategory);
        } else {
            Preference resetGame = findPreference(Res.getString(R.string.settings_preference_key_reset));
            Preference sendLogs = findPreference(Res.getString(R.string.settings_preference_key_send_logs));
            clearLogs = findPreference(Res.getString(R.string.settings_preference_key_clear_logs));

            // This preference is looked up by the Preferences.SERVER_URL constant rather than a
            // resource key. The list shows host names but stores the matching URL, so newValue
            // below is a URL.
            ListPreference serverUrl = (ListPreference) findPreference(Preferences.SERVER_URL);
            serverUrl.setSummary(Preferences.getHost().getName());
            serverUrl.setEntries(Host.getNames());
            serverUrl.setEntryValues(Host.getUrls());
            serverUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The tutorial flag is read before the reset, which clears it, and is written
                    // back afterwards so that switching servers does not replay the tutorial.
                    boolean finished = Preferences.getInstance().isFinishedTutorial();

                    Preferences.resetPreferences(false, false);
                    Application.getStorage().clearAllData();
                    String newHostUrl = (String) newValue;
                    Preferences.setHost(newHostUrl);

                    if (finished) {
                        Preferences.getInstance().setTutorialFinished(Application.getContext());
                    }

                    // Posted after the new host is stored, so subscribers already see the new
                    // environment.
                    Application.getEventBus().post(new EnvironmentSwitchEvent());

                    // On API 16+, restart plum and the splash activity.
                    // Otherwise, kill the process.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // finishAffinity closes every activity in this task before the splash
                        // activity starts on the new host. On older API levels the process is
                        // killed instead, and the return below is never reached.
                        Plum.restart();
                        getActivity().finishAffinity();
                        getActivity().startActivity(new Intents.Builder("splash.VIEW").toIntent());

                    } else {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    // Returning true lets the ListPreference save the chosen URL.
                    return true;
                }
            });

            sendLogs.setOnPreferenceClickListener(settingsController.sendLogsListener);

            // The file size is read once, at creation. File.length() gives 0 for a missing file,
            // so the summary then reads "0 bytes".
            File logs = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
            clearLogs.setSummary(logs.length() + " bytes");
            clearLogs.setOnPreferenceClickListener(settingsController.clearLogsListener);

            // Clears stored data and resets preferences. Unlike the server switch, it keeps no
            // tutorial flag and does not restart.
            resetGame.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Application.getStorage().clearAllData();
                    Preferences.resetPreferences(false);
                    return true;
                }
            });
        }

        currencyPreference = findPreference(Res.getString(R.string.settings_preference_key_currency));
        // Called only after currencyPreference is assigned; the method skips the title and summary
        // while it is still null.
        setCurrencyTextViewTextWithCurrencyQuantity();
        currencyPreference.setOnPreferenceClickListener(settingsController.bonusRollsListener);

        picture = (AvatarPreference) findPreference(Res.getString(R.string.settings_preference_key_picture));
        picture.setOnPreferenceClickListener(settingsController.pictureListener);

        Preference blockPref = findPreference(Res.getString(R.string.settings_preference_key_blocked_users));
        blockPref.setOnPreferenceClickListener(settingsController.blockedUserListener);

        tosPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Res.getString(R.string.TERMS_AND_CONDITIONS_URL))));
                return true;
            }
        });

        privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Res.getString(R.string.PRIVACY_URL))));
                return true;
            }
        });

        // Runs after every field it reads (deleteDownloadedAssets, connectPreference, picture and
        // the account preferences) has been assigned above; moving it earlier would dereference
        // null fields.
        refreshPreferences();
        // Fetches the user in the background; the summaries shown until then come from stored
        // preferences.
        settingsController.fetchUserData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        // Sets the theme background on the list view the base class inflates.
        content.setBackgroundResource(R.color.theme_background_content);
        return content;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner so that a fetch still running when the screen is paused does not leave
        // it visible.
        SpinnerHelper.hideSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes visibility and summaries on every return to the screen, for example after a
        // login flow or an asset download changed guest mode or sizes.
        refreshPreferences();
        settingsController.cacheOrDisplayAvatar(picture);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller exists only once onViewCreated has run, so a fragment destroyed before
        // that skips the call.
        if (settingsController != null) {
            settingsController.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 carries the cropped avatar. Only RESULT_OK is handled; for example, a
        // cancelled crop (RESULT_CANCELED) leaves the avatar unchanged.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A null intent or a URI without a path throws here. The exception is caught,
                    // and the user is asked to choose another picture.
                    Uri result = data.getData();
                    File cropped = new File(result.getPath());
                    updateAvatar(cropped);
                } catch (Exception e) {
                    SafeToast.showShort(R.string.invalid_picture_choose_another);
                    Timber.e(e, "Error getting cropped user avatar");
                }
            }
        } else if (resultCode == 20) {
            settingsController.fetchUserData();
        } else {
            // A request code with no registered listener is ignored.
            if (onActivityResultListeners.containsKey(requestCode)) {
                onActivityResultListeners.get(requestCode).onActivityResult(resultCode, data);
            }
        }
    }

    /**
     * Shows the new avatar file locally and uploads it at the same time, instead of waiting for
     * the server. Any exception while setting this up is only logged.
     */
    private void updateAvatar(final File avatarFile) {
        try {
            //Attempt to set the image preference icon
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ImageView avatarImageView = picture.getAvatarImageView();
                        Picasso.with(activity).load(avatarFile).into(avatarImageView);
                    }
                }
            }, 500);

            // Upload to server
            UserSetPictureRequest updatePictureRequest = new UserSetPictureRequest(settingsController.getUserId(), avatarFile);
            SafeToast.showShort(R.string.uploading_picture);
            // The upload result goes to updateAvatarHandler, which re-fetches the user so the
            // stored data includes the new picture.
            APIAsyncClient.run(updatePictureRequest, updateAvatarHandler);
        } catch (Exception e) {
            Timber.e(e, "Something wrong happened updating the profile picture");
        }
    }

    /**
     * An instance field set at construction, so it already exists when updateAvatar first runs,
     * even though it is declared after that method.
     */
    private final AsyncHttpResponseHandler updateAvatarHandler = new DefaultHttpResponseHandler() {

        @Override
        public void onSuccess(int httpStatus, String content) {
            // Wait a bit before fetching the updated user info
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    settingsController.fetchUserData();
                }
            }, 500);
        }
    };

    @Override
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        onActivityResultListeners.put(requestCode, listener);
    }

    /**
     * Called at creation, on resume, after assets are deleted and after each user fetch, so every
     * step must be safe to repeat. PreferenceGroup.removePreference just returns false when the
     * preference is already gone.
     */
    private void refreshPreferences() {
        settingsController.resetPreferences();

        long downloaded = ContentDownloader.getDownloadedAssetsSize(Application.getContext());
        // The summary shows the current size of downloaded assets formatted by
        // StringUtils.formatBytes, even when the entry was removed at creation.
        deleteDownloadedAssets.setSummary(Application.getContext().getString(R.string.settings_preference_delete_downloaded_assets_desc, StringUtils.formatBytes(downloaded)));

        PreferenceCategory accountSettings = (PreferenceCategory) findPreference(Res.getString(R.string.settings_preference_key_account_settings));
        // Logged-in users lose the connect entry and can edit email, picture, username and
        // password. Guests keep connect and username, and the email, picture and password entries
        // are removed.
        if (!Preferences.getInstance().isGuestMode()) { // Logged in user
            accountSettings.removePreference(connectPreference);
            emailPref.setEnabled(true);
            picture.setEnabled(true);
            usernamePref.setEnabled(true);
            passwordPref.setEnabled(true);
        } else { // Guest user
            accountSettings.removePreference(emailPref);
            accountSettings.removePreference(picture);
            accountSettings.removePreference(passwordPref);
            // Disabling applies to the detached email preference object. It only matters if the
            // preference is shown again.
            if (settingsController.getEmail() == null) {
                emailPref.setEnabled(false);
            }
        }
    }

    /**
     * Sets the currency entry's title to the bonus-rolls name and its summary to the owned
     * quantity, using the plural form that matches that quantity.
     */
    public void setCurrencyTextViewTextWithCurrencyQuantity() {
        int quantity = InventoryManager.getQuantity(CommodityKey.BonusRolls);
        String bonusRollsInCaps = Res.capsString(R.string.bonus_rolls, FontViewUtils.CAPS_WORDS);

        // Capitalize the name if it is all lowercase
        if (bonusRollsInCaps.equals(bonusRollsInCaps.toLowerCase())) {
            bonusRollsInCaps = StringUtils.capitalize(bonusRollsInCaps);
        }
        CharSequence currencyText = Res.phrase(R.string.settings_preference_currency_desc)
                .put("x_rolls", Res.pluralPhrase(R.plurals.x_bonus_roll, quantity).format())
                .format();

        // Called by userResponseHandler and onViewCreated. When currencyPreference is not yet
        // assigned, the text is built but not shown.
        if (currencyPreference != null) {
            currencyPreference.setTitle(bonusRollsInCaps);
            currencyPreference.setSummary(currencyText);
        }
    }

    /**
     * Package-private and assigned only in dev builds (in onViewCreated). It is read by
     * clearLogFileSuccessFailureHandler.
     */
    Preference clearLogs;
}
