/*
 * Wraps a list of achievements for serialization after rewriting each one in place. The full
 * metric is saved to internalMetric first, then metric is cut to its last period-separated part;
 * for example, "x.y.Tweet" becomes "Tweet".
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class AchievementSummaryDto {
    @Expose ArrayList<AchievementWithProgressDto> achievements;

    public AchievementSummaryDto(ArrayList<AchievementWithProgressDto> achievements) {
        for (AchievementWithProgressDto achievement : achievements) {
            achievement.setInternalMetric(achievement.getMetric());
            achievement.setMetric(achievement.getMetricWithoutPrefix());
        }
        this.achievements = achievements;
    }
}
