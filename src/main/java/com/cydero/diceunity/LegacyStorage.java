/*
 * Reads values from the app's legacy stores and flattens them into strings for the caller: a
 * CoherentStorageManager cache opened with a fixed salt, and SharedPreferences. Each static method
 * stands alone, and each cache reader sets cache-miss errors off and clears the excluded types
 * before reading. getLegacyUserInfo builds one pipe-separated line of 25 fields from the default
 * preferences. It returns an empty string when no user id is stored or reading fails.
 */
package com.cydero.diceunity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cydero.coherentstorage.CoherentStorageManager;
import com.renvifen.core.home.api.v3.User;

import java.util.ArrayList;
import java.util.Set;

public class LegacyStorage {
	
	/**
	 * Passed to each CoherentStorageManager.getInstance call in this class.
	 */
	private static final String coherentStorageSalt = "BjkTOnQ0XzoveXEFUlENCzxOJTgsJiAUFQRUEUpqHwMGGzVlABIXKA==";
	private static String TAG = LegacyStorage.class.getName();

	// Preference keys of the legacy storage
	private final static String USERNAME = "Name";
	private final static String PASSWORD = "Password";
	private final static String EMAIL = "Email";
	private final static String FACEBOOK_ID = "facebookId";
	private final static String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
	private final static String GOOGLE_ACCESS_TOKEN = "googleAccessToken";
	private final static String USER_ID = "UserId";
	private final static String SESSION_TOKEN = "SessionToken";
	private final static String SESSION_ID = "SessionId";
	private final static String PICTURE_URL_SMALL = "PictureUrlSmall";
	private final static String PICTURE_URL_MEDIUM = "PictureUrlMedium";
	private final static String PICTURE_URL_LARGE = "PictureUrlLarge";
	private final static String FINISHED_TUTORIAL = "FinishedTutorial";
	private final static String GUEST_MODE = "guest_mode";
	private final static String SHOW_ADS = "show_ads";
	private final static String PROMOTED_BUDDIES_ENABLED = "promotedBuddiesPref";
	private final static String REMOVE_ADS_PURCHASED = "remove_ads_purchased";
	private final static String ACCOUNT_LINKED_DATE = "account_linked_date";
	private final static String ACCOUNT_CREATED_DATE = "account_created_date";
	private final static String NAME_AUTO_GENERATED = "name_auto_generated";
	private final static String PUSH_REGISTRATION_TOKEN = "push_registration_token";
	private final static String OPPONENT_DICE_ENABLED = "opponentDicePref";
	private final static String GOOGLE_PLAY_GAMES_SIGNED_IN = "googlePlayGamesSignedIn";
	private static final String SYNCED_GOOGLE_ACHIEVEMENTS = "syncedGoogleAchievements";
	private static final String SYNCED_GOOGLE_LEADERBOARD = "syncedGoogleLeaderboard";



	public static String getLegacyFtueStates(final Activity activity) {
		// Same setup as getDisplayName: cache-miss errors off and no excluded types.
		final CoherentStorageManager cacheManager = CoherentStorageManager.getInstance(activity, LegacyStorage.coherentStorageSalt);
		cacheManager.setErrorIfCacheMiss(false);
		cacheManager.setExcludedTypes(new ArrayList<Class<?>>());

		final StringBuilder legacyFtueLines = new StringBuilder();

		// The key list comes from the SharedPreferences file named SharedPreferencesString, but
		// each value is read from the cache under the same key, not from those preferences.
		final SharedPreferences sharedPreferences = activity.getSharedPreferences("SharedPreferencesString", 0);
		final Set<String> sharedPreferenceKeys = sharedPreferences.getAll().keySet();

		// Only keys starting with wb_limited_events are kept, each as a key=value line ending in a
		// newline; line order is whatever the key set yields.
		for(final Object keyObj : sharedPreferenceKeys) {
			if(keyObj instanceof String) {
				final String key = (String)keyObj;
				if(key.startsWith("wb_limited_events")) {
					legacyFtueLines.append(key);
					legacyFtueLines.append("=");
					// If the cache returns null, the line reads key=null, because StringBuilder
					// writes null as that text.
					legacyFtueLines.append(cacheManager.get(key, String.class));
					legacyFtueLines.append("\n");
				}
			}
		}

		// Empty string when no key matches.
		return legacyFtueLines.toString();
	}

	/**
	 * Looks up a cached User by numeric id; returns null on a null result, when the user has no
	 * display name, or on any exception, which is logged as a warning.
	 */
	public static String getDisplayName(final long id, final Activity activity) {
		String displayName = null;

		try {
			final CoherentStorageManager cacheManager = CoherentStorageManager.getInstance(activity, LegacyStorage.coherentStorageSalt);
			cacheManager.setErrorIfCacheMiss(false);
			cacheManager.setExcludedTypes(new ArrayList<Class<?>>());

			final User cachedUser = cacheManager.get(id, User.class);
			if (cachedUser != null) {
				displayName = cachedUser.getDisplayName();
			}
		}
		catch (Exception e) {
			Log.w(LegacyStorage.TAG, "Error getting user display name", e);
		}

		return displayName;
	}

	public static String getLegacyUserInfo(final Activity activity) {
		String legacyLoginLine = "";

		try {
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

			// Nothing is read unless USER_ID exists, so a device with no stored user yields the
			// empty string.
			if (sharedPrefs.contains(USER_ID)) {

				final String email = sharedPrefs.getString(EMAIL, "");
				final String userName = sharedPrefs.getString(USERNAME, "");
				final String facebookId = sharedPrefs.getString(FACEBOOK_ID, "");
				final String facebookAccessToken = sharedPrefs.getString(FACEBOOK_ACCESS_TOKEN, "");
				final String googleAccessToken = sharedPrefs.getString(GOOGLE_ACCESS_TOKEN, "");
				long userId = -1;
				// USER_ID may be stored as a long or as a string; getLong throws
				// ClassCastException for a string, so it is re-read and parsed, and a non-numeric
				// string throws NumberFormatException into the outer catch.
				try {
					userId = sharedPrefs.getLong(USER_ID, -1);
				}
				catch (ClassCastException ex) {
					userId = Long.valueOf(sharedPrefs.getString(USER_ID, ""));
				}
				final String sessionToken = sharedPrefs.getString(SESSION_TOKEN, "");
				// Unlike the strings above, the session id and picture URLs default to null, so a
				// missing value appears as the text null in the line.
				final String sessionId = sharedPrefs.getString(SESSION_ID, null);
				final String pictureUrlSmall = sharedPrefs.getString(PICTURE_URL_SMALL, null);
				final String pictureUrlMedium = sharedPrefs.getString(PICTURE_URL_MEDIUM, null);
				final String pictureUrlLarge = sharedPrefs.getString(PICTURE_URL_LARGE, null);
				final boolean finishedTutorial = sharedPrefs.getBoolean(FINISHED_TUTORIAL, false);
				final boolean isGuestModeEnabled = sharedPrefs.getBoolean(GUEST_MODE, false);
				// Show ads, promoted buddies, sound and opponent dice default to true; the other
				// flags default to false, and both dates default to 0.
				final boolean isShowAdsEnabled = sharedPrefs.getBoolean(SHOW_ADS, true);
				final boolean promotedBuddiesEnabled = sharedPrefs.getBoolean(PROMOTED_BUDDIES_ENABLED, true);
				final boolean isRemoveAdsPurchased = sharedPrefs.getBoolean(REMOVE_ADS_PURCHASED, false);
				final boolean isNameAutoGenerated = sharedPrefs.getBoolean(NAME_AUTO_GENERATED, false);
				final boolean soundEnabled = sharedPrefs.getBoolean("soundsPref", true);
				final boolean opponentRollEnabled = sharedPrefs.getBoolean(OPPONENT_DICE_ENABLED, true);
				final boolean isGooglePlayGamesSignedIn = sharedPrefs.getBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN, false);
				final boolean syncedAchievements = sharedPrefs.getBoolean(SYNCED_GOOGLE_ACHIEVEMENTS, false);
				final boolean syncedLeaderboard = sharedPrefs.getBoolean(SYNCED_GOOGLE_LEADERBOARD, false);
				final long accountCreatedDate = sharedPrefs.getLong(ACCOUNT_CREATED_DATE, 0);
				final long accountLinkedDate = sharedPrefs.getLong(ACCOUNT_LINKED_DATE, 0);
				final String userPassword = sharedPrefs.getString(PASSWORD, "");

				// Fields join with '|' in this fixed order, so the reader must split by position.
				// For example, a stored user id 42 with nothing else gives
				// |||||42||null|null|null|null|false|false|true|true|false|false|true|true|false|false|false|0|0|
				// with an empty password at the end.
				legacyLoginLine = email + '|' + userName + '|' + facebookId + '|' +
						facebookAccessToken + '|' + googleAccessToken + '|' + Long.valueOf(userId).toString() + '|' +
						sessionToken + '|' + sessionId + '|' + pictureUrlSmall + '|' + pictureUrlMedium + '|' +
						pictureUrlLarge + '|' + Boolean.valueOf(finishedTutorial).toString() + '|' + Boolean.valueOf(isGuestModeEnabled).toString() + '|' +
						Boolean.valueOf(isShowAdsEnabled).toString() + '|' + Boolean.valueOf(promotedBuddiesEnabled).toString() + '|' +
						Boolean.valueOf(isRemoveAdsPurchased).toString() + '|' + Boolean.valueOf(isNameAutoGenerated).toString() + '|' +
						Boolean.valueOf(soundEnabled).toString() + '|' + Boolean.valueOf(opponentRollEnabled).toString() + '|' +
						Boolean.valueOf(isGooglePlayGamesSignedIn).toString() + '|' + Boolean.valueOf(syncedAchievements).toString() + '|' +
						Boolean.valueOf(syncedLeaderboard).toString() + '|' + Long.valueOf(accountCreatedDate).toString() + '|' +
						Long.valueOf(accountLinkedDate).toString() + '|' + userPassword;
			}
		}
		catch (Exception e) {
			// A value stored under another type or a failed parse ends here, and legacyLoginLine
			// stays empty because it is assigned only after every field has been read.
			Log.w(LegacyStorage.TAG, "Failed to migrate legacy settings", e);
		}

		return legacyLoginLine;
	}
}
