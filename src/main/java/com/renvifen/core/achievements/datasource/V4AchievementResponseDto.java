/*
 * Holds one deserialized achievements response. Achievements are grouped first by scope and then
 * by type into lists, alongside the user's star counts and completion dates. Only fields marked
 * @Expose are filled when Gson is built to require that annotation.
 */
package com.renvifen.core.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;

import java.util.HashMap;
import java.util.List;

public class V4AchievementResponseDto {
    @SuppressWarnings("unused")
    private static final String TAG = V4AchievementResponseDto.class.getCanonicalName();
    /**
     * Two-level map: the outer key is the scope, the inner key is the type within that scope.
     */
    @Expose
    private HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> achievements;
    @Expose
    private V4AchievementUserProgress userAchievements;

    public HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> getAchievements() { return achievements; }
    public V4AchievementUserProgress getUserAchievements() { return userAchievements; }
}
