/*
 * Keeps the signed-in user's account, session and settings values from the app's default
 * SharedPreferences in one process-wide snapshot object, and gathers device, locale and network
 * details for request parameters. Every static set overload writes to a store and then replaces
 * the cached instance with a freshly built one, so getters on getInstance() see the write.
 * Instance setters change only the cached object and not the store. Device identifiers such as the
 * MAC, Android ID, IMEI and advertising id sit in static fields, and the advertising id is filled
 * in on a background thread when the class loads. toDefaultParameterMap pairs those fields with
 * fixed parameter names.
 */
package com.renvifen.core.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cydero.services.auth.Authentication;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.permissions.PermissionsManager;
import com.renvifen.core.settings.SettingsController;
import com.renvifen.core.util.opens.OpenCreateResponse;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.jarcore.login.datasource.UserCreateResponse;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import timber.log.Timber;

public class Preferences {
    public static final String BONUS_ROLLS = "BonusRolls";
    public static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
    public static final String FIRST_LOGIN_FOR_GAME = "FirstLoginForGame";
    public static final String GUEST_MODE = "guest_mode";
    public static final String ACCOUNT_CREATED_DATE = "account_created_date";
    public static final String ACCOUNT_LINKED_DATE = "account_linked_date";
    public static final String NAME_AUTO_GENERATED = "name_auto_generated";
    public static final String FACEBOOK_ID = "facebookId";
    public static final String SHOW_ADS = "show_ads";
    public static final String USER_ID = "UserId";
    public static final String APP_DATA_ID_KEY = "app_data_id";
    public static final String PICTURE_URL_SMALL = "PictureUrlSmall";
    public static final String PICTURE_URL_MEDIUM = "PictureUrlMedium";
    public static final String SESSION_TOKEN = "SessionToken";
    public static final String SESSION_ID = "SessionId";
    public static final String FINISHED_TUTORIAL = "FinishedTutorial";
    public static final String REMOVE_ADS_PURCHASED = "remove_ads_purchased";
    public static final String CURRENT_AD_CONFIG = "CurrentAdConfig";
    public static final String PUSH_REGISTRATION_TOKEN = "push_registration_token";
    public static final String SEEN_BONUS_ROLL_INFO_DIALOG = "display_first_screen";
    public static final String SEEN_BONUS_ROLL_USED_DIALOG = "display_third_screen";
    /**
     * These keys come from string resources and are resolved once when the class loads, so Res
     * must be able to read resources before Preferences is first touched.
     */
    public static final String PROMOTED_BUDDIES_ENABLED = Res.getString(R.string.settings_preference_key_promoted_buddies);
    public static final String USERNAME = Res.getString(R.string.settings_preference_key_username);
    public static final String PASSWORD = Res.getString(R.string.settings_preference_key_password);
    public static final String EMAIL = Res.getString(R.string.settings_preference_key_email);
    public static final String SERVER_URL = Res.getString(R.string.settings_preference_key_server_url);
    public static final String GOOGLE_PLAY_GAMES_SIGNED_IN = "googlePlayGamesSignedIn";
    public static final String SYNCED_GOOGLE_LEADERBOARD = "syncedGoogleLeaderboard";
    public static final String SYNCED_GOOGLE_ACHIEVEMENTS = "syncedGoogleAchievements";
    public static final String GOOGLE_ACCESS_TOKEN = "googleAccessToken";
    /**
     * Matches letters, digits and the few separator characters listed, at any length including
     * empty. For example "en_US" passes, while a locale string holding '#' fails and is dropped.
     */
    public static final Pattern LOCALE_PATTERN = Pattern.compile("[a-zA-Z0-9-_ ]*");
    private static final String TAG = Preferences.class.getCanonicalName();
    private static String appVersion;
    /**
     * Volatile because the background thread started by fetchGoogleAdId writes it while other
     * threads read it. It stays null until that thread succeeds, and stays null for good if it
     * fails.
     */
    private static volatile String googleAdId;

    /**
     * Returns the cached snapshot without re-reading the store, so its values are only as fresh as
     * the last set call or rebuild.
     */
    public static Preferences getInstance() {
        if (ourInstance == null) {
            ourInstance = new Preferences();
        }
        return ourInstance;
    }

    /**
     * Passing true always builds a new instance that also samples network, location and the tablet
     * flag, and it stamps instanceCreated for the age check in getInstance(long). Passing false
     * behaves like getInstance().
     */
    public static Preferences getInstance(boolean complete) {
        if (complete) {
            ourInstance = new Preferences(complete);
            instanceCreated = new Date();
        } else if (ourInstance == null) {
            ourInstance = new Preferences();
        }
        return ourInstance;
    }

    /**
     * Age is measured from the last complete build. For example, built at 10,000 ms with a limit
     * of 5,000: a call at 16,000 sees 6,000 > 5,000 and rebuilds, while a call at 15,000 reuses
     * the instance because the test is strict. With no complete build yet, it always does one.
     */
    public static Preferences getInstance(long maximumAgeMs) {
        if (instanceCreated != null && ourInstance != null) {
            long now = new Date().getTime();
            if (now - instanceCreated.getTime() > maximumAgeMs)
                return getInstance(true);
            else
                return ourInstance;
        } else {
            return getInstance(true);
        }
    }

    /**
     * Builds a new User from the cached snapshot on each call and does not store it. The stored
     * username fills both the display name and the name.
     */
    public User getDeviceUser() {
        User user = new User();
        user.setDisplayName(this.getName());
        user.setName(this.getName());
        user.setPictureUrlLarge(this.getLargeUrl());
        user.setPictureUrlMedium(this.getMediumUrl());
        user.setPictureUrlSmall(this.getSmallUrl());
        user.setUserId(this.getUserId());

        return user;
    }

    /**
     * Checks app storage first, so once an address is found it is reused across runs, and
     * WifiManager is queried only when storage has none. A SecurityException is logged and leaves
     * the result null. The static mac field is overwritten on every call, and
     * toDefaultParameterMap reads that field.
     */
    public static String getMac(boolean toUpper) {
        mac = Application.getStorage().get("mac", String.class);
        try {
            if (mac == null) {
                WifiManager wifiMan = (WifiManager) Application.getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if (wifiInf != null) {
                    mac = wifiInf.getMacAddress();
                    if (mac != null) {
                        Application.getStorage().put("mac", mac);
                    }
                }
            }
        } catch (SecurityException e) {
            Timber.e(e, "Security exception getting WiFi information");
        }
        // Upper-casing affects only the returned value; for example "aa:bb" comes back as "AA:BB"
        // while the stored form is unchanged.
        return toUpper && mac != null ? mac.toUpperCase() : mac;
    }

    public static String getMac() {
        return getMac(false);
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Returns "" when nothing is stored, but null after clearFBAT on this same instance.
     */
    public String getFBAT() {
        return facebookAccessToken;
    }

    /**
     * Writes an empty string instead of removing the key, so a later rebuild also reads "". Only
     * this instance's field is nulled, and ourInstance is not replaced, unlike the static set
     * methods. getAccessToken treats null and empty alike.
     */
    public void clearFBAT() {
        Context context = Application.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Preferences.FACEBOOK_ACCESS_TOKEN, "");
        editor.apply();
        facebookAccessToken = null;
    }

    /**
     * -1 when no user id has been stored, which is the constructor's default.
     */
    public long getUserId() {
        return userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public Location getLocation() {
        return location;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public boolean isFinishedTutorial() {
        return finishedTutorial;
    }

    /**
     * Updates both this instance and the store without rebuilding, so this object is current even
     * though apply() writes to disk asynchronously.
     */
    public void setTutorialFinished(Context c) {
        finishedTutorial = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(Preferences.FINISHED_TUTORIAL, true);
        editor.apply();
    }

    public boolean isGuestMode() {
        return guestMode;
    }

    public boolean isNameAutoGenerated() {
        return nameAutoGenerated;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public boolean hasPurchasedRemoveAds() {
        return removeAdsPurchased;
    }

    // Used to track if user has purchased remove ads
    public void onRemoveAdsPurchased() {
        // This goes through the static setter, which rebuilds ourInstance. removeAdsPurchased is
        // final and read only in the constructor, so only the new instance reports true, and a
        // caller holding the old reference still sees false.
        Preferences.set(Preferences.REMOVE_ADS_PURCHASED, true);
    }

    public boolean isSoundEnabled() {
        return SettingsController.areGameplaySoundsEnabled();
    }

    /**
     * A non-empty token counts as logged in. clearCredentials writes "", so after it this returns
     * false.
     */
    public boolean isLoggedIn() {
        return sessionToken != null && sessionToken.length() > 0;
    }

    /**
     * Chains to this() for the stored values, then samples live data. If no provider is enabled,
     * no last fix exists or permission is refused, location, latitude and longitude stay null, so
     * their parameters are left out of the map. No fresh fix is requested, only the last known
     * one.
     */
    private Preferences(boolean complete) {
        this();
        if (complete) {
            Context context = Application.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            network = Connectivity.getConnectionType();
            try {
                LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locMan.getProviders(true);
                // Only the first enabled provider in the order LocationManager returns them is
                // consulted; others are not tried when it has no fix.
                if (providers.size() > 0) {
                    Location loc = locMan.getLastKnownLocation(providers.get(0));
                    if (loc != null) {
                        location = loc;
                        // The coordinates become plain decimal strings, e.g. 51.5 becomes "51.5",
                        // ready for the parameter map.
                        latitude = "" + loc.getLatitude();
                        longitude = "" + loc.getLongitude();
                    }
                }
            } catch (SecurityException e) {
                // We received a security exception fetching GPS information
            }

            boolean isTablet = false;
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device with no telephony service, or one that reports PHONE_TYPE_NONE such as a
            // Wi-Fi-only device, is flagged as a tablet. The flag is persisted for isTablet().
            if (manager == null || manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                isTablet = true;
            }
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean(Preferences.IS_TABLET, isTablet);
            ed.apply();
        }
    }

    /**
     * Caches ANDROID_ID in a static field. The static initializer calls this at class load, so the
     * androidId field is normally set before toDefaultParameterMap reads it directly.
     */
    public static String getDeviceId() {
        if (androidId == null)
            androidId = Settings.Secure.getString(Application.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Produces a query string from the parameter map. Only spaces are encoded, as %20, and other
     * characters pass through unchanged. Pair order follows HashMap iteration, e.g. {c_os=10,
     * c_device=Model X} may come out as "c_device=Model%20X&c_os=10".
     */
    public String toDefaultParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : toDefaultParameterMap().entrySet()) {
            if (sb.length() > 0)
                sb.append("&");
            sb.append(entry.getKey()).append("=").append(entry.getValue().replace(" ", "%20"));
        }
        return sb.toString();
    }

    public Map<String, String> toDefaultParameterMap() {
        Map<String, String> map = new HashMap<>();
        Locale locale = Locale.getDefault();
        String localeS = locale.toString();
        // A locale string outside LOCALE_PATTERN becomes null, so c_locale is omitted rather than
        // sent with unexpected characters.
        if (localeS == null || !Preferences.LOCALE_PATTERN.matcher(localeS).matches()) {
            localeS = null;
        }

        // params and fields are parallel arrays: params[i] is sent under fields[i], so both must
        // keep the same length and order when a value is added. androidId fills both c_uuid and
        // c_android_id. imei and mac are read from their static fields, so they appear only after
        // getImei or getMac has filled them. userId is always sent, e.g. "-1" when none is stored.
        // c_push_enabled is always "true".
        String[] params = {
                latitude, longitude, version, bundle.name(), Build.MODEL, Build.VERSION.RELEASE, "android", localeS,
                androidId, androidId, imei, mac, String.valueOf(userId), sessionToken, sessionId, network,
                Config.STORE.toString(), "true", gcmRegistrationToken, googleAdId, getAppDataId(),
                getFormFactor(), getFidelity(), String.valueOf(getUtcOffset())
        };

        String[] fields = {
                "c_lat", "c_lng", "c_version", "c_bundle", "c_device", "c_os", "c_platform", "c_locale",
                "c_uuid", "c_android_id", "c_imei", "c_mac", "c_userid", Preferences.SESSION_TOKEN, "c_session", "c_network",
                "c_store", "c_push_enabled", "c_push_token", "c_google_ad_id", "c_app_data_id",
                "c_form_factor", "c_fidelity", "c_utc_offset"
        };

        // Null or empty values are skipped, so a missing value means an absent key, never an empty
        // one.
        for (int i = 0; i < params.length; i++)
            if (params[i] != null && params[i].length() > 0) {
                map.put(fields[i], params[i]);
            }

        return map;
    }

    /**
     * The offset includes daylight saving at the current instant. For example, UTC+5:30 gives
     * 19,800,000 ms, which is 330 minutes; zones west of UTC give negative values such as -300.
     */
    public static long getUtcOffset() {
        return TimeUnit.MILLISECONDS.toMinutes(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
    }

    private String getFidelity() {
        // "1" for screens at or below the default (mdpi) density
        return Utils.getDensity() * DisplayMetrics.DENSITY_DEFAULT <= DisplayMetrics.DENSITY_DEFAULT ? "1" : "0";
    }

    private String getFormFactor() {
        // Only two codes are produced: "3" when Config reports a large tablet, otherwise "1".
        return Config.isLargeTablet() ? "3" : "1";
    }

    /**
     * Copies only the keys present in the bundle, leaving the other stored values as they were,
     * then rebuilds the snapshot. apply() updates the in-memory store at once, so the rebuild
     * already sees the new values.
     */
    public static void set(Context c, Bundle b) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();
        if (b.containsKey(EMAIL))
            editor.putString(EMAIL, b.getString(EMAIL));
        if (b.containsKey(USERNAME))
            editor.putString(USERNAME, b.getString(USERNAME));
        if (b.containsKey(PASSWORD))
            editor.putString(PASSWORD, b.getString(PASSWORD));
        if (b.containsKey(FACEBOOK_ID))
            editor.putString(FACEBOOK_ID, b.getString(FACEBOOK_ID));
        if (b.containsKey(FACEBOOK_ACCESS_TOKEN))
            editor.putString(FACEBOOK_ACCESS_TOKEN, b.getString(FACEBOOK_ACCESS_TOKEN));
        if (b.containsKey(GOOGLE_ACCESS_TOKEN))
            editor.putString(GOOGLE_ACCESS_TOKEN, b.getString(GOOGLE_ACCESS_TOKEN));
        // The user id is written as a string here. The constructor's getLong then throws
        // ClassCastException and converts it to a long.
        if (b.containsKey(USER_ID))
            editor.putString(USER_ID, b.getString(USER_ID));
        if (b.containsKey(SESSION_TOKEN))
            editor.putString(SESSION_TOKEN, b.getString(SESSION_TOKEN));
        if (b.containsKey(GOOGLE_PLAY_GAMES_SIGNED_IN))
            editor.putBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN, b.getBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN));
        if (b.containsKey(SYNCED_GOOGLE_LEADERBOARD))
            editor.putBoolean(SYNCED_GOOGLE_LEADERBOARD, b.getBoolean(SYNCED_GOOGLE_LEADERBOARD));
        if (b.containsKey(SYNCED_GOOGLE_ACHIEVEMENTS))
            editor.putBoolean(SYNCED_GOOGLE_ACHIEVEMENTS, b.getBoolean(SYNCED_GOOGLE_ACHIEVEMENTS));
        if (b.containsKey(ACCOUNT_CREATED_DATE)) {
            editor.putLong(ACCOUNT_CREATED_DATE, b.getLong(ACCOUNT_CREATED_DATE));
        }
        if (b.containsKey(ACCOUNT_LINKED_DATE)) {
            editor.putLong(ACCOUNT_LINKED_DATE, b.getLong(ACCOUNT_LINKED_DATE));
        }
        editor.apply();
        ourInstance = new Preferences();
    }

    /**
     * Stores the session id and the link time. When the response has no link date, the current
     * time is used, so a linked date is always written.
     */
    public static void set(Context c, OpenCreateResponse response) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor ed = preferences.edit();

        ed.putString(SESSION_ID, response.getSessionId());
        ed.putLong(ACCOUNT_LINKED_DATE, response.getWhenUserLinkedToGame() != null ?
                response.getWhenUserLinkedToGame().getTime() : System.currentTimeMillis());
        ed.apply();
        ourInstance = new Preferences();
    }

    /**
     * Overwrites the whole profile. A null string from the response passed to putString removes
     * that key, so the constructor falls back to its default for it. Bonus rolls are stored here
     * but read only through getInt, not the snapshot.
     */
    public static void set(UserGetResponse user) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(USER_ID, user.getUserId());
        editor.putString(EMAIL, user.getEmail());
        editor.putString(FACEBOOK_ID, user.getFacebookUid());
        editor.putString(USERNAME, user.getName());
        editor.putString(PICTURE_URL_LARGE, user.getPictureUrlLarge());
        editor.putString(PICTURE_URL_MEDIUM, user.getPictureUrlMedium());
        editor.putString(PICTURE_URL_SMALL, user.getPictureUrlSmall());
        editor.putInt(BONUS_ROLLS, user.getBonusRollCount());
        editor.putBoolean(GUEST_MODE, user.isGuest());
        editor.putBoolean(NAME_AUTO_GENERATED, user.isNameAutoGenerated());
        editor.putBoolean(SHOW_ADS, user.isShowAds());
        editor.putBoolean(PROMOTED_BUDDIES_ENABLED, user.getPromotedBuddiesEnabled());
        editor.apply();
        ourInstance = new Preferences();
    }

    /**
     * Any connect rewards are logged for the given context before the session is stored.
     */
    public static void set(SessionCreateResponse session, Enums.FbConnectContext fbConnectContext) {
        if (session != null) {
            session.logFacebookConnectRewardsIfAny(fbConnectContext);
        }
        Preferences.set(Application.getContext(), session);
    }

    public static void set(UserCreateResponse createResponse, Enums.FbConnectContext fbConnectContext) {
        if (createResponse != null) {
            createResponse.logFacebookConnectRewardsIfAny(fbConnectContext);
        }
        Preferences.set(Application.getContext(), createResponse);
    }

    /**
     * Unlike the create path, this also stores email and password. When it is not the first login
     * for this game, the tutorial is marked finished. A first login leaves the tutorial and
     * first-login keys untouched rather than clearing them.
     */
    public static void set(Context c, SessionCreateResponse session) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(USER_ID, session.getUserId());
        editor.putString(EMAIL, session.getEmail());
        editor.putString(USERNAME, session.getName());
        editor.putString(PASSWORD, session.getPassword());
        editor.putString(SESSION_TOKEN, session.getSessionToken());
        editor.putBoolean(GUEST_MODE, session.isGuest());
        editor.putBoolean(NAME_AUTO_GENERATED, session.isNameAutoGenerated());
        if (!session.isFirstLoginForGame()) {
            editor.putBoolean(FINISHED_TUTORIAL, true);
            editor.putBoolean(FIRST_LOGIN_FOR_GAME, false);
        }
        editor.apply();
        ourInstance = new Preferences();
    }

    /**
     * Writes only a subset of fields, so previously stored email and password remain.
     */
    public static void set(Context c, UserCreateResponse createResponse) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(USER_ID, createResponse.getUserId());
        editor.putString(USERNAME, createResponse.getName());
        editor.putString(SESSION_TOKEN, createResponse.getSessionToken());
        editor.putBoolean(GUEST_MODE, createResponse.isGuest());
        editor.putBoolean(NAME_AUTO_GENERATED, createResponse.isNameAutoGenerated());
        editor.apply();
        ourInstance = new Preferences();
    }

    /**
     * Only Facebook and Google credentials write anything. Any other provider, or none, is a no-op
     * with no rebuild. Facebook stores both token and user id, while Google stores only the token.
     */
    public static void set(Authentication.Credentials credentials) {
        if (credentials.getProvider() == Authentication.Provider.Facebook
                || credentials.getProvider() == Authentication.Provider.Google) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
            SharedPreferences.Editor editor = preferences.edit();
            if (credentials.getProvider() == Authentication.Provider.Facebook) {
                editor.putString(FACEBOOK_ACCESS_TOKEN, credentials.getToken());
                editor.putString(FACEBOOK_ID, credentials.getUserId());
            } else if (credentials.getProvider() == Authentication.Provider.Google) {
                editor.putString(GOOGLE_ACCESS_TOKEN, credentials.getToken());
            }
            editor.apply();
            ourInstance = new Preferences();
        }
    }

    public static void set(String key, String value) {
        set(key, value, false);
    }

    /**
     * With commit true, the write reaches disk before this returns. Otherwise apply() updates
     * memory now and disk later. Every call rebuilds the snapshot by re-reading all keys. The int,
     * long and boolean overloads below follow the same pattern.
     */
    public static void set(String key, String value, boolean commit) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
        ourInstance = new Preferences();
    }

    public static void set(String key, int value) {
        set(key, value, false);
    }

    public static void set(String key, int value, boolean commit) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
        ourInstance = new Preferences();
    }

    public static void set(String key, long value) {
        set(key, value, false);
    }

    /**
     * Used for epoch-millisecond values such as the account created date.
     */
    public static void set(String key, long value, boolean commit) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
        ourInstance = new Preferences();
    }

    public static void set(String key, boolean value) {
        set(key, value, false);
    }

    public static void set(String key, boolean value, boolean commit) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
        ourInstance = new Preferences();
    }

    /**
     * Reads the store directly, not the cached snapshot, and returns "" when the key is absent.
     */
    public static String getString(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return preferences.getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean fallback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return preferences.getBoolean(key, fallback);
    }

    public static int getInt(String key, int fallback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return preferences.getInt(key, fallback);
    }

    /**
     * Applies the same non-empty token test as isLoggedIn, on the current cached instance.
     */
    public static boolean haveCredentials() {
        return getInstance().sessionToken != null && getInstance().sessionToken.length() > 0;
    }

    /**
     * Blanks only email and session token. Username, password and provider tokens stay stored.
     */
    public static void clearCredentials() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EMAIL, "");
        editor.putString(SESSION_TOKEN, "");
        editor.apply();
        ourInstance = new Preferences();
    }

    /**
     * This form always kills the process after the wipe.
     */
    public static void resetPreferences(boolean keepNUFEvents) {
        resetPreferences(true, keepNUFEvents);
    }

    /**
     * Every value to keep is read before resetPreferences wipes both the default store and app
     * storage, then written back afterwards. When both tokens exist, the Facebook token wins, so
     * only one provider is restored. The push token is written back even when it is "", because
     * getString returns "" for a missing key. The process is not killed.
     */
    public static void resetAllButCredentials() {
        Preferences preferences = getInstance();
        Host host = getHost();
        String fbat = preferences.getFBAT();
        String googleAccessToken = preferences.getGoogleAccessToken();
        String fbUid = preferences.getFacebookId();
        String gcmToken = getString(PUSH_REGISTRATION_TOKEN);
        boolean isSignedIntoGooglePlayGames = getBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN);
        resetPreferences(false, false);
        Authentication.Credentials credentials = new Authentication.Credentials();
        if (!(fbat == null || fbat.isEmpty())) {
            credentials.setProvider(Authentication.Provider.Facebook);
            credentials.setUserId(fbUid);
            credentials.setToken(fbat);
        } else if (!(googleAccessToken == null || googleAccessToken.isEmpty())) {
            credentials.setProvider(Authentication.Provider.Google);
            credentials.setToken(googleAccessToken);
        }
        set(credentials);
        set(PUSH_REGISTRATION_TOKEN, gcmToken);
        set(GOOGLE_PLAY_GAMES_SIGNED_IN, isSignedIntoGooglePlayGames);
        // The host lives in the default store that was just cleared, so it has to be restored
        // explicitly; setHost commits it synchronously.
        setHost(host);
    }

    /**
     * Clears with commit() rather than apply() so the wipe reaches disk before a possible process
     * kill. Separately named stores, such as the alternate host, bonus-roll flags and app data id,
     * are not touched by this clear.
     */
    public static void resetPreferences(boolean killProcess, boolean keepNUFEvents) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        ourInstance = new Preferences();
        LimitedEvent.resetAll(keepNUFEvents);
        Application.getStorage().clearAllData();
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * The host lives in its own store, whose file name equals its key, so the reset that follows
     * does not erase it. A null or empty value removes the entry. The commit is synchronous
     * because resetPreferences(true, ...) then kills the process.
     */
    public static void setAlternateHost(final String host) {
        SharedPreferences customStore = Application.getContext().getSharedPreferences(Res.getString(R.string.settings_preference_key_alternate_host), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customStore.edit();
        if (host == null || host.length() == 0) {
            editor.remove(Res.getString(R.string.settings_preference_key_alternate_host));
        } else {
            editor.putString(Res.getString(R.string.settings_preference_key_alternate_host), host);
        }
        editor.commit();
        alternateHost = host;
        resetPreferences(true, false); // Reset prefs
    }

    /**
     * Returns "" when no host has ever been set. After setAlternateHost(null), the static field is
     * null, so the next call re-reads the store and caches "".
     */
    public static String getAlternateHost() {
        if (alternateHost == null) {
            SharedPreferences customStore = Application.getContext().getSharedPreferences(Res.getString(R.string.settings_preference_key_alternate_host), Context.MODE_PRIVATE);
            alternateHost = customStore.getString(Res.getString(R.string.settings_preference_key_alternate_host), "");
        }
        return alternateHost;
    }

    /**
     * Defaults to Host.PROD's URL when nothing is stored, including right after a reset.
     */
    public static Host getHost() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return Host.fromUrl(prefs.getString(Preferences.SERVER_URL, Host.PROD.getUrl()));
    }

    public static void setHost(Host host) {
        setHost(host.url);
    }

    /**
     * Commits synchronously but does not rebuild ourInstance, so the cached serverUrl keeps its
     * old value until the next rebuild.
     */
    public static void setHost(String url) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Preferences.SERVER_URL, url);
        editor.commit();
    }

    public static boolean soundsEnabled() {
        return SettingsController.areGameplaySoundsEnabled();
    }

    /**
     * Reads the flag that the complete constructor writes, so it is false until a complete build
     * has run, and again after a reset.
     */
    public static boolean isTablet() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getBoolean(IS_TABLET, false);
    }

    /**
     * Static initializers run in textual order, so this constructor call sees the key constants
     * above already assigned, while the static block below has not yet run.
     */
    private static Preferences ourInstance = new Preferences();
    private static final String APP_DATA_ID_STORE = "app_data_id_store";
    private static final String BONUS_ROLL_DIALOG_PREFS_STORE = "first_bonus_roll";
    private static final String PICTURE_URL_LARGE = "PictureUrlLarge";
    private static final String IS_TABLET = "IsTablet";
    private static String packageName;
    private static String alternateHost;
    private static String androidId;
    private static String appDataId;
    private static String carrierName;
    private static String imei;
    private static String mac;

    /**
     * Boxed so that null means the feature has not been checked yet.
     */
    private static Boolean hasTelephony;
    private boolean showAds = true;
    private String email;
    private String name;
    private String password;
    private String facebookId;
    private String facebookAccessToken;
    private String googleAccessToken;
    private long userId;
    private String sessionToken;
    private String sessionId;
    private String smallUrl;
    private String mediumUrl;
    private String largeUrl;
    private boolean finishedTutorial;
    private boolean guestMode;
    private boolean promotedBuddiesEnabledByUser;
    /**
     * Final and assigned only in the constructor, so a purchase becomes visible only through a
     * rebuilt instance.
     */
    private final boolean removeAdsPurchased;
    private boolean nameAutoGenerated;
    private String gcmRegistrationToken;
    private boolean soundEnabled;
    private boolean opponentDiceEnabled;
    private boolean isSignedIntoGooglePlayGames;
    private boolean syncedGoogleAchievements;
    private boolean syncedGoogleLeaderboard;
    private long accountCreatedDate;
    private long accountLinkedDate;

    private String serverUrl;

    // These don't change
    private Enums.Bundle bundle;
    private String version;

    // These change frequently and differ by instance
    private String network;
    private Location location;
    private String latitude;

    private String longitude;
    /**
     * Set only by getInstance(true); it stays null until then, which forces getInstance(long) to
     * do a complete build.
     */
    private static Date instanceCreated;

    static {
        // AdvertisingIdClient blocks and must not run on the main thread, so the id is fetched in
        // the background. The MAC and Android ID calls below run synchronously.
        fetchGoogleAdId();

        // Cache device identifiers as soon as the class is loaded
        getMac();
        getDeviceId();
    }

    /**
     * Reads every stored value with a default. Credential strings default to "" for the length and
     * isEmpty checks, while session id, picture URLs and push token default to null so they drop
     * out of the parameter map. showAds and promoted buddies default to true.
     */
    private Preferences() {
        Context c = Application.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        email = preferences.getString(EMAIL, "");
        name = preferences.getString(USERNAME, "");
        password = preferences.getString(PASSWORD, "");
        facebookId = preferences.getString(FACEBOOK_ID, "");
        facebookAccessToken = preferences.getString(FACEBOOK_ACCESS_TOKEN, "");
        googleAccessToken = preferences.getString(GOOGLE_ACCESS_TOKEN, "");
        try {
            // When the id was stored as a string, getLong throws ClassCastException. It is then
            // parsed and rewritten as a long, e.g. "12345" becomes 12345L, so later builds take
            // the fast path.
            userId = preferences.getLong(USER_ID, -1);
        } catch (ClassCastException e) {
            // Migrate a user id that was stored as a string to a long
            userId = Long.valueOf(preferences.getString(USER_ID, ""));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(USER_ID, userId);
            editor.apply();
        }
        sessionToken = preferences.getString(SESSION_TOKEN, "");
        sessionId = preferences.getString(SESSION_ID, null);
        smallUrl = preferences.getString(PICTURE_URL_SMALL, null);
        mediumUrl = preferences.getString(PICTURE_URL_MEDIUM, null);
        largeUrl = preferences.getString(PICTURE_URL_LARGE, null);
        finishedTutorial = preferences.getBoolean(FINISHED_TUTORIAL, false);
        guestMode = preferences.getBoolean(GUEST_MODE, false);
        showAds = preferences.getBoolean(SHOW_ADS, true);
        promotedBuddiesEnabledByUser = preferences.getBoolean(PROMOTED_BUDDIES_ENABLED, true);
        removeAdsPurchased = preferences.getBoolean(REMOVE_ADS_PURCHASED, false);
        nameAutoGenerated = preferences.getBoolean(NAME_AUTO_GENERATED, false);
        gcmRegistrationToken = preferences.getString(PUSH_REGISTRATION_TOKEN, null);
        soundEnabled = preferences.getBoolean(Res.getString(R.string.settings_preference_key_sounds), true);
        opponentDiceEnabled = preferences.getBoolean(Res.getString(R.string.settings_preference_key_opponent_dice), true);
        isSignedIntoGooglePlayGames = preferences.getBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN, false);
        syncedGoogleAchievements = preferences.getBoolean(SYNCED_GOOGLE_ACHIEVEMENTS, false);
        syncedGoogleLeaderboard = preferences.getBoolean(SYNCED_GOOGLE_LEADERBOARD, false);
        accountCreatedDate = preferences.getLong(ACCOUNT_CREATED_DATE, 0);
        accountLinkedDate = preferences.getLong(ACCOUNT_LINKED_DATE, 0);
        serverUrl = preferences.getString(SERVER_URL, Host.PROD.getUrl());
        bundle = Config.BUNDLE;
        version = Config.VERSION;
    }

    public String getGoogleAccessToken() {
        return googleAccessToken;
    }

    /**
     * Changes only this instance; the next rebuild restores the stored token.
     */
    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    /**
     * Checks app storage first and queries the telephony service only when that is empty and
     * READ_PHONE_STATE is granted. The static imei field is reassigned on every call, so without
     * storage or permission it becomes null. A SecurityException is logged and leaves it unset.
     */
    public static String getImei() {
        imei = Application.getStorage().get("imei", String.class);

        if (imei == null && PermissionsManager.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) Application.getContext().getSystemService(Context.TELEPHONY_SERVICE);

                imei = telephonyManager.getDeviceId();
                // A value containing anything other than letters, digits, '-', '_' or the two
                // Unicode dash characters is discarded and not persisted. For example, an id with
                // a space becomes null.
                if (imei != null && !imei.matches("[a-zA-Z0-9-_\u2013\u2014]*")) { // dashes are allowed
                    imei = null;
                }
                if (imei != null) {
                    Application.getStorage().put("imei", imei);
                }
            } catch (SecurityException e) {
                Timber.e(e, e.getMessage());
            }
        }

        return imei;
    }

    public String getPushRegistrationToken() {
        return gcmRegistrationToken;
    }

    public boolean isSignedIntoGooglePlayGames() {
        return isSignedIntoGooglePlayGames;
    }

    /**
     * Changes only this instance; persisting the flag takes set(GOOGLE_PLAY_GAMES_SIGNED_IN,
     * value).
     */
    public void setIsSignedIntoGooglePlayGames(boolean value) {
        isSignedIntoGooglePlayGames = value;
    }

    public boolean isSignedIntoGoogle() {
        return googleAccessToken != null && !googleAccessToken.isEmpty();
    }

    public boolean hasSyncedGoogleLeaderboard() {
        return syncedGoogleLeaderboard;
    }

    public boolean hasSyncedGoogleAchievements() {
        return syncedGoogleAchievements;
    }

    /**
     * The Facebook token is preferred. The Google token is used only when the Facebook one is null
     * or empty, and "" is returned when neither exists.
     */
    public String getAccessToken() {
        if (facebookAccessToken != null && !facebookAccessToken.isEmpty()) {
            return facebookAccessToken;
        }
        if (googleAccessToken != null && !googleAccessToken.isEmpty()) {
            return googleAccessToken;
        }
        return "";
    }

    public static boolean hasTelephony() {
        if (hasTelephony == null) {
            hasTelephony = Application.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
        return hasTelephony;
    }

    /**
     * The first result is cached for the life of the process, including "" on devices without
     * telephony, so later operator changes are not seen.
     */
    public static String getCarrierName() {
        if (carrierName == null) {
            if (hasTelephony()) {
                TelephonyManager manager = (TelephonyManager) Application.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                carrierName = manager.getNetworkOperatorName();
            } else {
                carrierName = "";
            }
        }

        return carrierName;
    }

    public static String getPackageName() {
        if (packageName == null) {
            packageName = Application.getContext().getPackageName();
        }
        return packageName;
    }

    /**
     * The version name is cached after the first lookup, and an unknown package caches "". A null
     * versionName is not cached, so the lookup repeats on the next call.
     */
    public static String getAppVersion() {
        if (appVersion == null) {
            PackageManager pm = Application.getContext().getPackageManager();
            try {
                appVersion = pm.getPackageInfo(Application.getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                appVersion = "";
            }
        }
        return appVersion;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Starts a new thread on each call. Only the three listed exceptions are caught; any of them
     * leaves googleAdId null, so c_google_ad_id is omitted.
     */
    private static void fetchGoogleAdId() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(Application.getContext()).getId();
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // not much we can do without Google Play services
                }
            }
        })).start();
    }

    public boolean areOpponentCustomDiceEnabled() {
        return opponentDiceEnabled;
    }

    /**
     * Instance only; the stored setting is unchanged.
     */
    public void setOpponentCustomDiceEnabled(boolean enabled) {
        opponentDiceEnabled = enabled;
    }

    public boolean isPromotedBuddiesEnabledByUser() {
        return promotedBuddiesEnabledByUser;
    }

    /**
     * Instance only; the stored value is untouched until a setter writes PROMOTED_BUDDIES_ENABLED.
     */
    public void setPromotedBuddiesEnabledByUser(boolean enabled) {
        promotedBuddiesEnabledByUser = enabled;
    }

    /**
     * These flags live in a separately named store, so resetPreferences does not clear them.
     */
    public boolean hasSeenBonusRollInfo() {
        return Application.getContext().getSharedPreferences(BONUS_ROLL_DIALOG_PREFS_STORE, Context.MODE_PRIVATE).getBoolean(SEEN_BONUS_ROLL_INFO_DIALOG, false);
    }

    public boolean hasSeenBonusRollUsed() {
        return Application.getContext().getSharedPreferences(BONUS_ROLL_DIALOG_PREFS_STORE, Context.MODE_PRIVATE).getBoolean(SEEN_BONUS_ROLL_USED_DIALOG, false);
    }

    /**
     * Written with commit(), so the flag is on disk before this returns.
     */
    public void setSeenBonusRollInfo() {
        SharedPreferences prefs = Application.getContext().getSharedPreferences(BONUS_ROLL_DIALOG_PREFS_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SEEN_BONUS_ROLL_INFO_DIALOG, true);
        editor.commit();
    }

    public void setSeenBonusRollUsed() {
        SharedPreferences prefs = Application.getContext().getSharedPreferences(BONUS_ROLL_DIALOG_PREFS_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SEEN_BONUS_ROLL_USED_DIALOG, true);
        editor.commit();
    }

    /**
     * Generates a random UUID on first use and commits it to its own store. The id therefore
     * survives resetPreferences and stays the same across calls until the app's data is cleared.
     */
    public String getAppDataId() {
        SharedPreferences prefs = Application.getContext().getSharedPreferences(APP_DATA_ID_STORE, Context.MODE_PRIVATE);
        String appDataId = prefs.getString(APP_DATA_ID_KEY, "");
        if (appDataId == null || appDataId.equals("")) {
            appDataId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(APP_DATA_ID_KEY, appDataId);
            editor.commit();
        }
        return appDataId;
    }

    /**
     * The static set call already rebuilds ourInstance with the new date. The field assignment
     * that follows keeps this object, possibly an older reference, in step too.
     */
    public void setAccountCreatedDate(Date date) {
        set(ACCOUNT_CREATED_DATE, date.getTime());
        accountCreatedDate = date.getTime();
    }

    /**
     * Returns a new Date on each call. With nothing stored it is the epoch, since the default is
     * 0.
     */
    public Date getAccountCreatedDate() {
        return new Date(accountCreatedDate);
    }

    /**
     * Milliseconds since the epoch: either the value written by the open response or 0 when none
     * is stored.
     */
    public long getAccountLinkedTime(){
        return accountLinkedDate;
    }
}
