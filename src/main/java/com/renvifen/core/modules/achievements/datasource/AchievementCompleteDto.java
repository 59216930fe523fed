/*
 * Wraps one achievement for serialization. It first copies the full metric into internalMetric,
 * then cuts metric down to the part after its last period, changing the passed object in place.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

public class AchievementCompleteDto {
    @Expose AchievementWithProgressDto achievement;

    public AchievementCompleteDto(AchievementWithProgressDto achievement) {
        achievement.setInternalMetric(achievement.getMetric());
        achievement.setMetric(achievement.getMetricWithoutPrefix());
        this.achievement = achievement;
    }
}
