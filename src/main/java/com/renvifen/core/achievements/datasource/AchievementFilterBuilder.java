/*
 * Narrows an achievement response down to the achievements that match whichever criteria have been
 * set. Callers chain the setters, which each return the builder, and then call filter with a
 * response. That call picks scope and type buckets out of the response's nested map and flattens
 * them into one list. It hands that list to the list overload, which drops every item failing any
 * criterion that is not null. Criteria left null match everything, so a builder with nothing set
 * returns every achievement in the response. Neither filter method changes the builder's fields.
 */
package com.renvifen.core.achievements.datasource;

import com.android.internal.util.Predicate;
import com.renvifen.core.api.enums.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Encapsulates the construction of filters on Achievement collections.
 */
public class AchievementFilterBuilder {
    private static final String TAG = AchievementFilterBuilder.class.getCanonicalName();

    /**
     * Each criterion stays null until it is set, and filter(List) treats a null criterion as
     * matching everything.
     */
    private Enums.AchievementType type;
    private Enums.AchievementScope scope;
    private Enums.AchievementTrackingMethod trackingMethod;
    private String metricWithoutPrefix;
    /**
     * Because the checks short-circuit, apply is called only on items that already passed every
     * other criterion that is set, and it must return true to keep the item.
     */
    private Predicate<AchievementWithProgressDto> predicate;
    private Enums.AchievementStatus status;

    /**
     * Setters return this so calls chain, e.g. new
     * AchievementFilterBuilder().setScope(s).setType(t).filter(response).
     */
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

    public AchievementFilterBuilder setPredicate(Predicate<AchievementWithProgressDto> predicate) {
        this.predicate = predicate;
        return this;
    }

    /**
     * Filters the passed in set of achievements, based on the filters set upon construction.
     */
    public ArrayList<AchievementWithProgressDto> filter(V4AchievementResponseDto responseDto) {
        // Stays empty and is returned unchanged when the response is null or has no achievements.
        ArrayList<AchievementWithProgressDto> foundSet = new ArrayList<>();
        if (responseDto != null && !responseDto.getAchievements().isEmpty()) {
            HashMap<Enums.AchievementScope,
                    HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>>
                    scoped = new HashMap<>();
            // Start with scope
            if (scope != null) {
                // A scope missing from the response leaves scoped empty, so the result is empty.
                HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> map =
                        responseDto.getAchievements().get(scope);
                if (map != null) {
                    scoped.put(scope, map);
                }
            } else {
                // With no scope set, every scope's map is used; the response's own map is reused,
                // and later steps only read it.
                scoped = responseDto.getAchievements();
            }

            List<AchievementWithProgressDto> typed = new ArrayList<>();
            // Next with type
            if (type != null) {
                // Takes only the chosen type's list from each scope's map and skips scopes that
                // lack that type.
                for (HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> set : scoped.values()) {
                    if (set != null && set.containsKey(type)) {
                        typed.addAll(set.get(type));
                    }
                }
            } else {
                // With no type set, every type's list from every remaining scope is concatenated.
                for (HashMap<Enums.AchievementType, List<AchievementWithProgressDto>> set : scoped.values()) {
                    if (set == null) {
                        continue;
                    }
                    for (List<AchievementWithProgressDto> list : set.values()) {
                        typed.addAll(list);
                    }
                }
            }

            // Scope and type are checked again per item, alongside status, tracking method, metric
            // and predicate. Output order follows HashMap iteration rather than any sort.
            foundSet = filter(typed);
        }
        return foundSet;
    }

    /**
     * Helper method that takes a list and returns a filtered array list.
     */
    public ArrayList<AchievementWithProgressDto> filter(List<AchievementWithProgressDto> list) {
        ArrayList<AchievementWithProgressDto> filteredSet = new ArrayList<>();
        for (AchievementWithProgressDto achievement : list) {
            // An item is skipped as soon as one set criterion fails. With status Incomplete and
            // type Goal set, a Goal that is ReadyForCompletion is dropped and an Incomplete Goal
            // is kept. The metric is compared with equals against the cached unprefixed metric.
            if ((status != null && achievement.getStatus() != status)
                    || (trackingMethod != null && achievement.getTrackingMethod() != trackingMethod)
                    || (metricWithoutPrefix != null && !metricWithoutPrefix.equals(achievement.getMetricWithoutPrefix()))
                    || (type != null && achievement.getType() != type)
                    || (scope != null && achievement.getScope() != scope)
                    || (predicate != null && !predicate.apply(achievement))) {
                continue;
            }
            filteredSet.add(achievement);
        }
        return filteredSet;
    }
}
