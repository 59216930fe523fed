/*
 * Holds app-wide build and device settings in static fields, most of them filled from string and
 * boolean resources by initialize. Until initialize runs with a Context, the fields it sets stay
 * null or false, apart from PACKAGE_NAME, which starts at a fixed default. Later helpers answer
 * from that shared state: isDevBuild checks the loaded mode and isLargeTablet returns the cached
 * resource flag. isKindle and computeIsTablet inspect the device again on each call.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.dice.free.R;

import java.util.Locale;

import timber.log.Timber;

public class Config {
	public static String PACKAGE_NAME = "com.renvifen.core";
	public static String BUNDLE_URL_SCHEME;
	public static String GAME_URL_SCHEME;
	public static String PUBNUB_SUBSCRIBE_KEY;
	public static String WITH_BUDDIES_PROD_BASE;
	public static String WITH_BUDDIES_TEST_BASE;
	public static String GCM_SENDER_ID;
	private static String MODE;
	public static String VERSION;
	public static String VERSION_CODE;
	public static String TERMS_AND_CONDITIONS_URL;
	public static String HELP_URL;
	public static String PRIVACY_URL;
	public static String HASOFFERS_ADVERTISER_ID;
	public static String HASOFFERS_KEY;
	public static Enums.Store STORE;
	public static Enums.Games GAME;
	public static Enums.Bundle BUNDLE;
	public static String GAME_NAME;
    private static boolean IS_LARGE_TABLET;

    public static boolean DEBUG;
    public static boolean MEMORY_PROFILE = false;

	public static final String TAGLINE = "Play With Buddies games today!";

    public static boolean IS_LANDSCAPE;

	/**
	 * Comma-separated asset names of the ad configurations that AdConfig loads; null when the
	 * build names none.
	 */
	public static String AD_CONFIGURATIONS;

	public static void initialize(Context context) {
		PACKAGE_NAME = context.getPackageName();
		Resources res = context.getResources();
		BUNDLE_URL_SCHEME = res.getString(R.string.BUNDLE_URL_SCHEME);
		GAME_URL_SCHEME = res.getString(R.string.GAME_URL_SCHEME);
		PUBNUB_SUBSCRIBE_KEY = res.getString(R.string.PUBNUB_SUBSCRIBE_KEY);
		WITH_BUDDIES_PROD_BASE = res.getString(R.string.WITH_BUDDIES_PROD_BASE);
		WITH_BUDDIES_TEST_BASE = res.getString(R.string.WITH_BUDDIES_TEST_BASE);
		GCM_SENDER_ID = res.getString(R.string.GCM_SENDER_ID);
		MODE = res.getString(R.string.MODE);
		// These two are literals, not resources, so resource qualifiers never change them.
		VERSION = "4.21.3";
		VERSION_CODE = "2104911038";
		TERMS_AND_CONDITIONS_URL = res.getString(R.string.TERMS_AND_CONDITIONS_URL);
		HELP_URL = res.getString(R.string.HELP_URL);
		PRIVACY_URL = res.getString(R.string.PRIVACY_URL);
		HASOFFERS_ADVERTISER_ID = res.getString(R.string.HASOFFERS_ADVERTISER_ID);
		HASOFFERS_KEY = res.getString(R.string.HASOFFERS_KEY);
		STORE = Enums.Store.getEnum(res.getString(R.string.STORE));
		// Locale.ENGLISH keeps upper-casing independent of the device language, so a resource
		// value "abc" is looked up as "ABC". A value that matches no constant makes valueOf throw
		// IllegalArgumentException, and initialize stops with the later fields unset.
		GAME = Enums.Games.valueOf(res.getString(R.string.GAME).toUpperCase(Locale.ENGLISH));
		BUNDLE = Enums.Bundle.fromString(res.getString(R.string.BUNDLE));
		GAME_NAME = res.getString(R.string.GAME_NAME);
		DEBUG = res.getBoolean(R.bool.DEBUG);
        // Decided by the use_tablet_splitmode resource flag rather than by measured screen size,
        // so resource qualifiers control it. IS_LANDSCAPE copies it on the next line.
        IS_LARGE_TABLET = computeIsLargeTablet(context);
        IS_LANDSCAPE = IS_LARGE_TABLET;
	}

	public static boolean isDevBuild() {
		// Calling equals on the constant means a null MODE, as before initialize, gives false
		// instead of throwing.
		return "test".equals(MODE);
	}

	public static boolean isKindle() {
		// Build.MODEL is checked for null before the case-sensitive substring match.
		return Build.MODEL != null && Build.MODEL.contains("Kindle Fire");
	}

    public static boolean computeIsLargeTablet(Context context) {
        return context.getResources().getBoolean(R.bool.use_tablet_splitmode);
    }

    public static boolean isLargeTablet() {
        return IS_LARGE_TABLET;
    }

    /**
     * Measures physical size from display metrics on every call and does not touch
     * IS_LARGE_TABLET.
     */
    public static boolean computeIsTablet(Context context) {
        boolean isTablet = false;
        try
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // Squared diagonal in inches; 36 corresponds to a 6 inch diagonal
            double diagonalSquared = screenWidth * screenWidth + screenHeight * screenHeight;
            // A 3.5 by 6.2 inch screen gives 12.25 + 38.44 = 50.69, which is at least 36, so it
            // counts as a tablet.
            isTablet = (diagonalSquared >= 36);
        }
        catch(Throwable t)
        {
            // Any failure is logged and leaves the result false.
            Timber.e("Failed to compute screen size");
        }
        return isTablet;
    }

	// Placeholder value
	public static final byte[] KEY = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// Placeholder value
	public static final byte[] SALT = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
}
