/*
 * Wraps one user's Stats with a list of UserBehavior entries; StatsManager stores it per user id.
 */
package com.renvifen.core.stats.api.models;

import com.renvifen.core.newGameMenu.api.v3.UserBehavior;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.List;

public class StatsExtended implements Serializable {
    private Stats stats;
    private List<UserBehavior> behaviors;

    public List<UserBehavior> getBehaviors() {
        // Writes the emptyIfNull result back, so later calls return that same list object.
        behaviors = Utils.emptyIfNull(this.behaviors);
        return behaviors;
    }

    public Stats getStats() {
        return stats;
    }
}
