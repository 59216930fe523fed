/*
 * Holds two store achievement ids. It returns the second, bundle-specific id when Config.BUNDLE
 * matches the bundle checked in getGoogleId, and googleId otherwise.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.Config;

public class GoogleAchievementMetadataDto {

    public static String TAG = GoogleAchievementMetadataDto.class.getCanonicalName();

    private String googleId;
    private String googleIdYahtzee;

    public String getGoogleId() {
        return Config.BUNDLE.equals(Enums.Bundle.Yahtzee) ? googleIdYahtzee : googleId;
    }
}
