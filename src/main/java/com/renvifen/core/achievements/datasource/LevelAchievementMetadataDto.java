package com.renvifen.core.achievements.datasource;

/**
 * This class is used to unpack the Android metadata for level achievements.
 */
public class LevelAchievementMetadataDto implements Comparable<LevelAchievementMetadataDto> {

    public static String TAG = LevelAchievementMetadataDto.class.getCanonicalName();

    public int level;

    @Override
    public int compareTo(LevelAchievementMetadataDto another) {
        // Ascending by level: level 2 sorts before level 5.
        return level - another.level;
    }
}
