/*
 * Holds a user's achievement progress: star totals and the date each completed achievement was
 * finished. The setters let the star counts change after loading.
 */
package com.renvifen.core.achievements.datasource;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class V4AchievementUserProgress {
    @SuppressWarnings("unused")
    private static final String TAG = V4AchievementUserProgress.class.getCanonicalName();

    @Expose
    private int starsInInventory;

    @Expose
    private int totalStarsEarned;

    /**
     * Keyed by achievement id, and a present key means that achievement is complete on the mapped
     * date. Starts as an empty map, but the lookup below still guards against null.
     */
    @Expose
    private Map<Integer, Date> complete = new HashMap<Integer, Date>();

    public int getStarsInInventory() {
        return starsInInventory;
    }

    public int getTotalStarsEarned() {
        return totalStarsEarned;
    }

    public void setStarsInInventory(int stars) {
        starsInInventory = stars;
    }

    public void setTotalStarsEarned(int stars) {
        totalStarsEarned = stars;
    }

    /**
     * Returns null both for an absent id and for a null map, so callers cannot tell those apart.
     * For example, if id 7 is not in the map, the result is null.
     */
    public Date getCompletionDateForAchievementId(int achievementId) {
        if(complete != null && complete.containsKey(achievementId))
            return complete.get(achievementId);
        else
        return null;
    }
}
