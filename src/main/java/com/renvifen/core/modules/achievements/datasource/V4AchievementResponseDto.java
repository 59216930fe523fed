/*
 * Holds a Gson-read achievements response: achievements nested by scope and then by type, plus the
 * user's progress totals. AchievementFilterBuilder reads the nested map and flattens it into a
 * list.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;

import java.util.HashMap;
import java.util.List;

public class V4AchievementResponseDto {
    private static final String TAG = V4AchievementResponseDto.class.getCanonicalName();

    @Expose private HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> achievements;
    @Expose private V4AchievementUserProgress userAchievements;

    public HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> getAchievements() {
        return achievements;
    }

    public V4AchievementUserProgress getUserAchievements() {
        return userAchievements;
    }
}
