/*
 * Builds a set of optional criteria and applies them to achievements, with each setter returning
 * the builder so calls can chain. Filtering a response first narrows its scope-to-type-to-list map
 * by scope and type into one flat list. It then hands that list to the list overload, which keeps
 * the entries that match every criterion that is set. A builder with no criteria keeps all
 * achievements. Fields are read on each filter call, so a setter called later changes the results
 * of later calls.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.renvifen.core.api.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AchievementFilterBuilder {
    private static final String TAG = AchievementFilterBuilder.class.getCanonicalName();

    /**
     * A criterion left null matches any value.
     */
    private Enums.AchievementRewardType rewardType;
    private Enums.AchievementType type;
    private Enums.AchievementScope scope;
    private Enums.AchievementStatus status;
    private Enums.AchievementTrackingMethod trackingMethod;
    private String metricWithoutPrefix;
    
    public AchievementFilterBuilder setRewardType(Enums.AchievementRewardType rewardType) {
        this.rewardType = rewardType;
        return this;
    }

    public AchievementFilterBuilder setType(Enums.AchievementType type) {
        this.type = type;
        return this;
    }

    public AchievementFilterBuilder setScope(Enums.AchievementScope scope) {
        this.scope = scope;
        return this;
    }

    public AchievementFilterBuilder setStatus(Enums.AchievementStatus status) {
        this.status = status;
        return this;
    }

    public AchievementFilterBuilder setTrackingMethod(Enums.AchievementTrackingMethod trackingMethod) {
        this.trackingMethod = trackingMethod;
        return this;
    }

    public AchievementFilterBuilder setMetricWithoutPrefix(String metricWithoutPrefix) {
        this.metricWithoutPrefix = metricWithoutPrefix;
        return this;
    }

    public ArrayList<AchievementWithProgressDto> filter(V4AchievementResponseDto achievementResponseDto) {
        ArrayList<AchievementWithProgressDto> filteredResults = new ArrayList<AchievementWithProgressDto>();

        // A null response or an empty scope map returns an empty list.
        if (achievementResponseDto != null && !achievementResponseDto.getAchievements().isEmpty()) {
            HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> scopeFilterResults =
                    new HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>>();

            // With a scope set, the map holds only that scope. If the response lacks that scope,
            // the value is null, and the null checks below skip it.
            if (scope != null) {
                scopeFilterResults.put(scope, achievementResponseDto.getAchievements().get(scope));
            } else {
                // Without a scope, the response's own map is used; the loops below only read it.
                scopeFilterResults = achievementResponseDto.getAchievements();
            }

            List<AchievementWithProgressDto> purgedByType = new ArrayList<AchievementWithProgressDto>();
            // With a type set, only that type's list is taken from each scope. For example, type
            // Goal with scopes Daily and another yields both Goal lists joined.
            if (type != null) {
                for (HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> scopeResults : scopeFilterResults.values()) {
                    if (scopeResults != null && scopeResults.containsKey(type)) {
                        purgedByType.addAll(scopeResults.get(type));
                    }
                }
            } else {
                // Without a type, every list under every scope is flattened into one list.
                for (HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> scopeResults : scopeFilterResults.values()) {
                    if (scopeResults != null) {
                        for (List<AchievementWithProgressDto> listOfAchievements : scopeResults.values()) {
                            purgedByType.addAll(listOfAchievements);
                        }
                    }
                }
            }

            // The list overload applies the remaining criteria. It also rechecks scope and type on
            // each achievement's own fields, not on the map keys.
            filteredResults = filter(purgedByType);
        }

        return filteredResults;
    }

    /**
     * Keeps achievements in input order and skips any whose field differs from a non-null
     * criterion; the input list is not changed. Enums compare by identity. The metric criterion
     * compares by equals against getMetricWithoutPrefix, so "Tweet" matches both "x.y.Tweet" and
     * "Tweet".
     */
    public ArrayList<AchievementWithProgressDto> filter(List<AchievementWithProgressDto> fullyTypedAchievements) {
        ArrayList<AchievementWithProgressDto> filteredResults = new ArrayList<AchievementWithProgressDto>();

        for (AchievementWithProgressDto achievement : fullyTypedAchievements) {
            if ((status != null && achievement.getStatus() != status) ||
                    (trackingMethod != null && achievement.getTrackingMethod() != trackingMethod) ||
                    (metricWithoutPrefix != null && !metricWithoutPrefix.equals(achievement.getMetricWithoutPrefix())) ||
                    (rewardType != null && achievement.getRewardType() != rewardType) ||
                    (type != null && achievement.getType() != type) ||
                    (scope != null && achievement.getScope() != scope))
                continue;

            filteredResults.add(achievement);
        }

        return filteredResults;
    }

}
