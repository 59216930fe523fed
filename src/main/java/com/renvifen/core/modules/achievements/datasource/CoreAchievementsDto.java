/*
 * A list built from the given achievements in input order, each rewritten in place: internalMetric
 * keeps the full metric, and metric keeps only the part after the last period. A null argument
 * gives an empty list.
 */
package com.renvifen.core.modules.achievements.datasource;

import java.util.ArrayList;

public class CoreAchievementsDto extends ArrayList<AchievementWithProgressDto> {

    public CoreAchievementsDto(ArrayList<AchievementWithProgressDto> coreAchievements) {
        super();

        if (coreAchievements != null) {
            for (AchievementWithProgressDto achievement : coreAchievements) {
                achievement.setInternalMetric(achievement.getMetric());
                achievement.setMetric(achievement.getMetricWithoutPrefix());
                this.add(achievement);
            }
        }
    }
}
