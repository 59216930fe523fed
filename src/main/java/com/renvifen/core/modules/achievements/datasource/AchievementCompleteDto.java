package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

public class AchievementCompleteDto {
    @Expose AchievementWithProgressDto achievement;

    public AchievementCompleteDto(AchievementWithProgressDto achivement) {
        // Order matters: the full metric is copied before metric is shortened.
        achivement.setInternalMetric(achivement.getMetric());
        achivement.setMetric(achivement.getMetricWithoutPrefix());
        this.achievement = achivement;
    }
}
