package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class AchievementSummaryDto {
    @Expose ArrayList<AchievementWithProgressDto> achievements;

    public AchievementSummaryDto(ArrayList<AchievementWithProgressDto> achievements) {
        // Changes the passed items in place: the full metric moves to internalMetric, and metric
        // becomes its last dot-separated part.
        for (AchievementWithProgressDto objA : achievements) {
            objA.setInternalMetric(objA.getMetric());
            objA.setMetric(objA.getMetricWithoutPrefix());
        }
        this.achievements = achievements;
    }
}
