/*
 * Carries the user's achievement totals: completion dates keyed by integer id, a meta progress
 * percentage, and star counts. Only the two star counts have setters.
 */
package com.renvifen.core.modules.achievements.datasource;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class V4AchievementUserProgress {
    private static final String TAG = V4AchievementUserProgress.class.getCanonicalName();

    /**
     * Starts as an empty map rather than null.
     */
    @Expose private Map<Integer, Date> complete = new HashMap<Integer, Date>();
    @Expose private int metaAchievementProgressPercentage;
    @Expose private int starsInInventory;
    @Expose private int totalStarsEarned;
    @Expose private int totalStarsPossible;

    public int getMetaAchievementProgressPercentage() {
        // A negative stored value reads as 0, so -1 gives 0; values above 100 are not capped.
        return metaAchievementProgressPercentage >= 0 ? metaAchievementProgressPercentage : 0;
    }

    public int getStarsInInventory() {
        return starsInInventory;
    }

    public int getTotalStarsEarned() {
        return totalStarsEarned;
    }

    public void setStarsInInventory(int starsInInventory) {
        this.starsInInventory = starsInInventory;
    }

    public void setTotalStarsEarned(int totalStarsEarned) {
        this.totalStarsEarned = totalStarsEarned;
    }
}
