/*
 * Wraps the v2 stats payload as a map from Long keys to V2UsersStats, read through getStats.
 */
package com.renvifen.core.modules.stats.v2;

import java.util.HashMap;

public class V2StatsGetResponse {
    private HashMap<Long, V2UsersStats> stats;

    public HashMap<Long, V2UsersStats> getStats() {
        return stats;
    }
}
