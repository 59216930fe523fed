/*
 * Hosts a SettingsFragment as the whole content of a preference screen and locks the orientation
 * according to the device size. Activity results are routed to listeners registered by request
 * code, then to the fragment, then to the Facebook callback manager. The user response handler
 * stores the fetched user in Preferences, then refreshes the controller's preferences, the avatar,
 * the bonus-roll currency entry and the name and email summaries. refreshPreferences enables or
 * disables the account entries depending on guest mode. The loading spinner is hidden on every
 * outcome of that request and whenever the activity pauses.
 */
package com.renvifen.core.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.cydero.io.StringUtils;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.settings.widgets.AvatarPreference;
import com.renvifen.core.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing OnActivityResultObservable lets other objects receive results for the request codes
 * they register through registerOnActivityResultListener.
 */
public class SettingsActivity extends PreferenceActivity implements OnActivityResultObservable {
    private static final String TAG = SettingsActivity.class.getCanonicalName();

    private Preference currencyPreference;
    private Preference picture;

    private AvatarPreference avatar;
    private UpdatableEditTextPreference usernamePref;
    private UpdatableEditTextPreference emailPref;
    private UpdatableEditTextPreference passwordPref;
    Preference clearLogs;
    private Preference deleteDownloadedAssets;
    private Preference connectPreference;

    private SettingsController settingsController;
    private SettingsFragment mFragment;

    /**
     * Keyed by request code, with one listener per code. Registering a second listener for the
     * same code replaces the first, because HashMap.put overwrites.
     */
    private Map<Integer, OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, OnActivityResultListener>();

    /**
     * Success, failure and error all hide the spinner, so a spinner shown for this request is
     * dismissed whatever the outcome. Only success updates state, and it stores the user with
     * Preferences.set before the controller is reset and read.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler = new TypedAsyncHttpResponseHandler<UserGetResponse>(new TypeToken<APIResponse<UserGetResponse>>() {}) {
        @Override public void onSuccess(int i, APIResponse<UserGetResponse> userGetResponseAPIResponse) {
            SpinnerHelper.hideSpinner();
            UserGetResponse u = userGetResponseAPIResponse.getData();
            Preferences.set(u);
            settingsController.resetPreferences();
            settingsController.cacheOrDisplayAvatar(avatar);
            setCurrencyTextViewTextWithCurrencyQuantity();

            String name = settingsController.getName();
            String email = settingsController.getEmail();
            // The summaries and refreshPreferences run only when both the username and email
            // preferences exist.
            if (usernamePref != null && emailPref != null) {
                usernamePref.setSummary(name);
                emailPref.setSummary(email);
                refreshPreferences();
            }
        }

        @Override public void onFailure(APIResponse<UserGetResponse> response) {
            SpinnerHelper.hideSpinner();
        }

        @Override public void onError(Throwable error) {
            SpinnerHelper.hideSpinner();
        }
    };

    /**
     * A successful clear sets the log summary to zero bytes. On failure the previous summary stays
     * as it was.
     */
    private SettingsController.SuccessFailureHandler clearLogFileSuccessFailureHandler = new SettingsController.SuccessFailureHandler() {
        @Override
        public void onSuccessOrFailure(final boolean success) {
            if (success) {
                clearLogs.setSummary(Application.getContext().getString(R.string.int_bytes, 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large tablets get sensor landscape and every other device gets sensor portrait. Either
        // way the sensor can still flip the screen between the two directions of that orientation.
        if (Config.isLargeTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The hosted SettingsFragment makes and wires its own SettingsController.
        mFragment = new SettingsFragment();
        // Replacing into android.R.id.content makes the fragment fill the activity's content area,
        // which is the same view that setContentView pads below the action bar.
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any spinner left from an unfinished request so it does not stay on screen after
        // this activity leaves the foreground.
        SpinnerHelper.hideSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller may be null, so it is destroyed only when one is set.
        if (settingsController != null) {
            settingsController.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed has started finishing, so the push
        // animations apply to this exit.
        overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the registered listener for its code, if there is one. The fragment
        // and the Facebook callback manager then receive every result, whether or not a listener
        // matched.
        OnActivityResultListener listener = onActivityResultListeners.get(requestCode);
        if(listener != null) {
            listener.onActivityResult(resultCode, data);
        }
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
        FacebookHelper.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void registerOnActivityResultListener(int code, OnActivityResultListener listener) {
        this.onActivityResultListeners.put(code, listener);
    }

    private void refreshPreferences() {
        settingsController.resetPreferences();
        long assetsSize = ContentDownloader.getDownloadedAssetsSize(SettingsActivity.this);
        // The summary shows the current size of downloaded assets, formatted by
        // StringUtils.formatBytes.
        deleteDownloadedAssets.setSummary(getString(R.string.settings_preference_delete_downloaded_assets_desc, StringUtils.formatBytes(assetsSize)));
        // Guest mode disables all four account entries. A signed-in user instead loses the connect
        // entry from the "accountsettings" category and gets the entries enabled, except email,
        // which stays disabled while the controller has no email.
        if (Preferences.getInstance().isGuestMode()) {
            emailPref.setEnabled(false);
            picture.setEnabled(false);
            usernamePref.setEnabled(false);
            passwordPref.setEnabled(false);
        } else {
            PreferenceCategory pref = (PreferenceCategory) findPreference("accountsettings");
            pref.removePreference(connectPreference);
            emailPref.setEnabled(true);
            picture.setEnabled(true);
            usernamePref.setEnabled(true);
            passwordPref.setEnabled(true);
            if(settingsController.getEmail() == null) {
                emailPref.setEnabled(false);
            }
        }
    }

    public void setCurrencyTextViewTextWithCurrencyQuantity() {
        CommodityKey commodityKey = CommodityKey.BonusRolls;
        final int quantity = InventoryManager.getQuantity(commodityKey);
        // The title uses the plural form that matches the bonus-roll quantity. If that form is
        // entirely lower case, it is capitalised with StringUtils.capitalize.
        String name = Res.getQuantityString(R.plurals.bonus_roll, quantity);
        if (name.equals(name.toLowerCase())) {
            name = StringUtils.capitalize(name);
        }

        // The "x_rolls" placeholder is filled with the quantity phrase, so a quantity of 5 inserts
        // the plural phrase for 5.
        CharSequence desc = Res.phrase(R.string.settings_preference_currency_desc)
                .put("x_rolls", Res.pluralPhrase(R.plurals.x_bonus_roll, quantity).format())
                .format();

        // The title and description are computed even when there is no currency preference, but
        // they are applied only if one exists.
        if (currencyPreference != null) {
            currencyPreference.setTitle(name);
            currencyPreference.setSummary(desc);
        }
    }

    public void setCurrencyTextView() {
        setCurrencyTextViewTextWithCurrencyQuantity();
    }

    public void setViewForRemoveAds(boolean hasPurchasedRemoveAds) {
        // Looks the entries up through the hosted fragment. A purchase removes the no-ads entry,
        // while false leaves the screen unchanged and does not add the entry back.
        PreferenceCategory pref = (PreferenceCategory) mFragment.findPreference("gamesettings");
        Preference ads = mFragment.findPreference("noAdsPreference");
        if (hasPurchasedRemoveAds) {
            pref.removePreference(ads);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home or up button behaves like back. Every item is reported as handled by returning
        // true.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            // Top padding equals the action bar height minus Utils.pixelsFromDp(3), so the content
            // starts just under the action bar.
            int offset = getActionBarHeight() - Utils.pixelsFromDp(3);
            contentView.setPadding(0, offset, 0, 0);
        }
    }

    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize and converts it to pixels for the current density;
        // for example, 56dp at density 2.0 gives 112 px. If the theme does not define the
        // attribute, the result is 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }
}
