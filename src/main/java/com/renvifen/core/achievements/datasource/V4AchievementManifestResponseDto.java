/*
 * Holds the flat achievement list read from a manifest response; getAchievements returns null when
 * the field is absent.
 */
package com.renvifen.core.achievements.datasource;

import com.google.gson.annotations.Expose;

import java.util.List;

public class V4AchievementManifestResponseDto {
    private static final String TAG = V4AchievementManifestResponseDto.class.getCanonicalName();

    @Expose
    private List<AchievementWithProgressDto> achievements;

    public List<AchievementWithProgressDto> getAchievements() {
        return achievements;
    }
}
